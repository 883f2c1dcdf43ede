package backend;

/** Backend stand-in routes (see Backend). */
class OtherRoutes {
    static void register(Backend b) {
    }
}
