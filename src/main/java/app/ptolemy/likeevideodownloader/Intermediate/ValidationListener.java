/*
 * Three outcomes of checking a link: finished with the query, a thumbnail and the models to fetch;
 * an error text; or the login case.
 */
package app.ptolemy.likeevideodownloader.Intermediate;

import android.graphics.Bitmap;

import app.ptolemy.likeevideodownloader.ViewModel.LikeeModel;

import java.util.ArrayList;

public interface ValidationListener {

    void onValidation_Finished(String query, Bitmap thumb, ArrayList<LikeeModel> detailsModels);

    void onValidation_Error(String error);

    void onValidation_Login();

}
