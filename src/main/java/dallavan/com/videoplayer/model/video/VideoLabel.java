/*
 * Holds one mutable text label, which stays null until setLabel is called.
 */
package dallavan.com.videoplayer.model.video;

public class VideoLabel {
    private String label;
    public VideoLabel(){

    }

    public String getLabel() {
        return label;
    }


    public void setLabel(String label) {
        this.label = label;
    }
}
