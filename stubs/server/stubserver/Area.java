// Stand-in for the app's REST backend (stubs/server, a test source root, not part of the app).
package stubserver;

/**
 * One area of the app's backend, in a class of its own, listed in {@link Areas}. register adds its
 * routes with server.route(path, handler): path is what follows "/rest" (e.g. "/user/login"), or the
 * whole path on hosts without "/rest" (e.g. "/server_clock"). A handler reads its {@link Req}
 * (params of query and body, files, headers, store, base() for URLs) and returns
 * StubServer.ok("key", value, ...), StubServer.status(n) or a StubServer.Reply. Seed data of the
 * area: server.store.seed("seed/area.json") (a file beside these classes).
 */
public interface Area {

	void register(StubServer server);
}
