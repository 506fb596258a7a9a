// Stand-in for the app's REST backend (stubs/server, a test source root, not part of the app).
package stubserver;

/** The areas the stub server answers for: add one line per area class. */
final class Areas {

	static final Area[] ALL = {
		new SystemArea(),
		new AgentArea(),
		new HomeArea(),
		new AccountArea(),
		new DemandArea(),
		new JourneyArea(),
		new PeopleArea(),
		new DestinationArea(),
		new WebArea(),
		new OrderArea(),
		new MineArea(),
		new ServiceArea(),
		new ChatArea(),
		new PlayArea(),
	};

	private Areas() {
	}
}
