/*
 * Part of the stub server (see StubServer): stands in for the commuter server's banners (BANNER_IMAGE_ENDPOINT): the banner list and its images.
 *
 * GET /commuter/banner_images lists the stub's banners, each with the address of its image on this
 * server (built from the request's Host) and its link; GET /commuter/banner_images/<n>.png serves
 * banner n as a plain placeholder: a small PNG of one colour, made here. Off line (setOnline), it
 * answers 503 Service Unavailable.
 */
package com.teldarel.mbta.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

public final class BannerStub {

    private static final String PATH = "/commuter/banner_images";

    /** Colour of each banner's placeholder image and the link its tap opens (the last is no web link). */
    private static final int[] COLOURS = {0x80276C, 0x00843D, 0xED8B00};
    private static final String[] LINKS = {
            "https://www.example.com/commuter-rail/weekend-pass",
            "http://www.example.com/commuter-rail/parking",
            "tel:6172223200"};

    private static volatile boolean online = true;

    private BannerStub() {
    }

    static void install(StubServer server) {
        server.route(PATH, exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (!online) {
                StubServer.send(exchange, 503, null, null);
                return;
            }
            if (path.equals(PATH)) {
                String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + PATH + "/";
                JsonArray banners = new JsonArray();
                for (int n = 0; n < COLOURS.length; n++) {
                    JsonObject banner = new JsonObject();
                    banner.addProperty("image_url", base + (n + 1) + ".png");
                    banner.addProperty("link", LINKS[n]);
                    banners.add(banner);
                }
                JsonObject body = new JsonObject();
                body.add("banner_images", banners);
                StubServer.sendJson(exchange, 200, body.toString());
                return;
            }
            String name = path.substring(PATH.length() + 1);
            int n = name.matches("\\d+\\.png") ? Integer.parseInt(name.substring(0, name.length() - 4)) : 0;
            if (n < 1 || n > COLOURS.length) {
                StubServer.send(exchange, 404, null, null);
                return;
            }
            StubServer.send(exchange, 200, "image/png", placeholder(COLOURS[n - 1]));
        });
    }

    public static void setOnline(boolean isOnline) {
        online = isOnline;
    }

    /** The link of banner n (1-based). */
    public static String link(int n) {
        return LINKS[n - 1];
    }

    private static byte[] placeholder(int rgb) throws IOException {
        BufferedImage image = new BufferedImage(320, 80, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
