/*
 * Keeps the xUtils image manager in a static field, created on first request and shared
 * afterwards.
 */
package net.caltador.lz_hzz.helper;

import org.xutils.ImageManager;
import org.xutils.x;

public class ImageHelper {

    private static ImageManager image = null;


    public static synchronized ImageManager getInstance() {
        if (image == null) {
            image = x.image();
        }
        return image;
    }


}
