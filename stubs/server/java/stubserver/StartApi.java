/*
 * The server stand-in's start data: the voice assistant's replies (answer/index) and the newest
 * version of the app (version/index, which Utils.checkVersion asks).
 */
package stubserver;

class StartApi {

    static void register() {
        Server.on("answer/index", call -> Server.ok("", Server.db.getJSONObject("answers")));
        Server.on("version/index", call -> Server.ok("", Server.db.getJSONObject("version")));
    }
}
