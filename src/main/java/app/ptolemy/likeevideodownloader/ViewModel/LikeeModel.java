package app.ptolemy.likeevideodownloader.ViewModel;

/**
 * One file found on a Likee page: its address, thumbnail, name and type (0 image, 1 video).
 */
public class LikeeModel {

    public String filePath;
    public String thumbPath;
    public String fileName;
    public int type;

    public LikeeModel(String filePath, String thumbPath, String fileName, int type) {
        this.filePath = filePath;
        this.thumbPath = thumbPath;
        this.fileName = fileName;
        this.type = type;
    }
}
