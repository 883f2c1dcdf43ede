package backend;

/** Backend stand-in routes (see Backend). */
class WorkRoutes {
    static void register(Backend b) {
    }
}
