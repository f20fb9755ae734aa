package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Loads the art under /res/, the folder that also holds the title tune.
 */
public final class ImageLoader {
    static Image loadImage(String name) {
        try {
            return Image.createImage("/res/" + name + ".png");
        } catch (IOException ioException) {
            System.out.println("the Image " + name + " load is Error.");
            return null;
        }
    }
}
