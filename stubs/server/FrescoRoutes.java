/*
 * Part of the backend stand-in (see BackendServer): the images of the Fresco sample program. Its URLs are
 * plain http to fixed hosts; a start points the JVM's http proxy at this server, which answers each of those
 * URLs (by host and path) with an image it holds. Any other URL gets a 404.
 */
package server;

final class FrescoRoutes {

    private FrescoRoutes() {
    }

    static void register(BackendServer server) {
        image(server, "img1.mydrivers.com/img/20130518/b38e1a36b28c47b8bdd81d2fb1792ef8.jpg", "fresco_0.jpg");
        image(server, "att.3dmgame.com/att/forum/201211/17/002332bm7dsgbbjmzgbmbu.jpg", "fresco_1.jpg");
        image(server, "d.lanrentuku.com/down/png/1512/2015shengdanjie-png-tubiao/reindeer.png", "fresco_reindeer.png");
        String[] wallpapers = {"2015/07/14/1230625", "2015/06/17/1202975", "2015/06/17/1202977", "2015/05/15/1173409",
                "2015/05/15/1173405", "2015/05/15/1173406", "2015/05/15/1173390", "2015/05/15/1173384",
                "2015/05/15/1173301", "2015/03/12/1113220", "2015/03/12/1113215", "2015/03/12/1113211"};
        for (int i = 0; i < wallpapers.length; i++) {
            image(server, "img.bizhi.sogou.com/images/" + wallpapers[i] + ".jpg", "fresco_" + (i + 3) + ".jpg");
        }
        image(server, "images.example/p/progjpeg/jpegload.cgi", "fresco_progressive.jpg");
        image(server, "g.hiphotos.baidu.com/zhidao/wh=600,800/sign=8761ab575b82b2b7a7ca31c2019de7d7/622762d0f703918f86c90e99533d269759eec44c.jpg", "fresco_anim.gif");
        // Both animated-image URLs answer with the same stored GIF here, while the real hosts
        // serve different files at them.
        image(server, "img4.duitang.com/uploads/item/201206/19/20120619164039_dgskk.gif", "fresco_anim.gif");
    }

    private static void image(BackendServer server, String hostAndPath, String file) {
        server.route(hostAndPath, request -> BackendServer.raw(BackendServer.contentType(file), server.stored.get(file)));
    }
}
