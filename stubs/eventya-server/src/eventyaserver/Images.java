/*
 * Replacement of the city-guide API for local runs and tests: the pictures its JSON points at
 * (menu icons, home page boxes). Each is a small PNG of one colour worked out from its name, so
 * the same name always gives the same picture and different names differ.
 */
package eventyaserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

class Images {

    private static final int SIZE = 96;

    static byte[] png(String name) throws IOException {
        int h = name.hashCode();
        // Mid tones only, so white or black text over the picture stays readable.
        int rgb = (64 + (h & 0x7f)) << 16 | (64 + ((h >> 8) & 0x7f)) << 8 | (64 + ((h >> 16) & 0x7f));

        BufferedImage image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }
}
