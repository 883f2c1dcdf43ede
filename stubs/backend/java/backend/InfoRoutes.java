package backend;

/** Backend stand-in routes (see Backend). */
class InfoRoutes {
    static void register(Backend b) {
    }
}
