/*
 * Stand-in for the platform's picture hosts (a stand-in, not the product's server): every
 * ".../pic/<name>" the app loads (avatars, start and list ads, banners, room covers, like
 * animations, gift pictures) is answered with a plain placeholder PNG (one solid square, a colour
 * per kind) when the state names that picture, else 404. No real art.
 */
package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import stubserver.StubServer.Request;
import stubserver.StubServer.Response;
import stubserver.StubState.Account;

final class PictureApi {

    /** Side of the placeholder square, in pixels. */
    static final int SIZE = 64;

    private final StubState state;

    private PictureApi(StubState state) {
        this.state = state;
    }

    static void register(StubServer server) {
        server.route("/pic/*", new PictureApi(server.state())::picture);
    }

    private Response picture(Request r) throws IOException {
        String name = URLDecoder.decode(r.path.substring("/pic/".length()), "UTF-8");
        Color colour = named().get(name);
        if (colour == null) {
            StubServer.log("404 picture " + r.url());
            return Response.text("no such picture", "text/plain; charset=utf-8").status(404);
        }
        BufferedImage img = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(colour);
        g.fillRect(0, 0, SIZE, SIZE);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        return Response.bytes(png.toByteArray(), "image/png");
    }

    /** The picture names (path under /pic/) the state names, each with its kind's colour. */
    private Map<String, Color> named() {
        Map<String, Color> names = new HashMap<>();
        synchronized (state) {
            for (Account a : state.searchable()) {
                if (a.photoNum > 0) {
                    // the avatar in both sizes, as UrlUtil names them
                    names.put("avatar/" + a.userId + "_" + a.photoNum + "_200*200.jpg", new Color(0x4A90D9));
                    names.put("avatar/" + a.userId + "_" + a.photoNum + "_720*720.jpg", new Color(0x4A90D9));
                }
                if (a.room != null && !a.room.coverid.isEmpty()) {
                    // the room cover: game list (pic/game/) and collected rooms (pic/hall/)
                    names.put("game/" + a.room.coverid, new Color(0x7B61C9));
                    names.put("hall/" + a.room.coverid, new Color(0x7B61C9));
                }
            }
            for (com.google.gson.JsonObject ad : state.ads()) {
                names.put(ad.get("materical").getAsString(), new Color(0xE8A33D));
            }
            for (StubState.Banner b : state.banners()) {
                names.put(underPic(b.url), new Color(0x3DB39E));
            }
            for (String like : state.likeImages()) {
                names.put("caring/" + like, new Color(0xE2557B));
            }
            for (StubState.Gift gift : state.gifts()) {
                // gift_image is the folder; GifUtil adds <id>_a_t.png (still) and <id>_a_p.gif (played)
                names.put(underPic(gift.image) + gift.giftId + "_a_t.png", new Color(0xD94A4A));
                names.put(underPic(gift.image) + gift.giftId + "_a_p.gif", new Color(0xD94A4A));
            }
        }
        return names;
    }

    /** The part of a picture URL after "/pic/" ("" for a URL that is no picture URL). */
    private static String underPic(String url) {
        try {
            String path = URI.create(url).getPath();
            int at = path == null ? -1 : path.indexOf("/pic/");
            return at < 0 ? "" : path.substring(at + "/pic/".length());
        } catch (IllegalArgumentException e) {
            return "";
        }
    }
}
