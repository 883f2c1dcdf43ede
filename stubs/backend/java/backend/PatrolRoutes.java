package backend;

/** Backend stand-in routes (see Backend). */
class PatrolRoutes {
    static void register(Backend b) {
    }
}
