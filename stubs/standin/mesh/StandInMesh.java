// Stand-in for a Bluetooth mesh of lights (the hardware the Telink light service talks to). Which lights
// exist comes from the system property "telink.mesh":
//   <mesh name>:<password>:<address>[,<address>...][;<next mesh>...]   e.g.  "home:1234:1,2,3"
// A light keeps its state while the property still lists it; one no longer listed has left the mesh. A logged-in
// node relays each command to the lights it is addressed to (one address, a group 0x80xx, or 0xFFFF for all) and
// hands their answers back.
package standin.mesh;

import java.util.ArrayList;
import java.util.List;

public final class StandInMesh {

    public static final String PROPERTY = "telink.mesh";

    private static String config;
    private static final List<StandInLight> lights = new ArrayList<>();

    private StandInMesh() {
    }

    static synchronized List<StandInLight> all() {
        String current = System.getProperty(PROPERTY, "");
        if (!current.equals(config)) {
            config = current;
            List<StandInLight> before = new ArrayList<>(lights);
            lights.clear();
            for (String mesh : current.split(";")) {
                String[] parts = mesh.trim().split(":");
                if (parts.length < 3) continue;
                for (String address : parts[2].split(",")) {
                    StandInLight light = new StandInLight(parts[0], parts[1], Integer.parseInt(address.trim()));
                    for (StandInLight kept : before) {
                        if (kept.getMeshName().equals(light.getMeshName()) && kept.getAddress() == light.getAddress()) light = kept;
                    }
                    lights.add(light);
                }
            }
        }
        return new ArrayList<>(lights);
    }

    /** The lights that advertise this mesh name (what a scan finds). */
    public static List<StandInLight> find(String meshName) {
        List<StandInLight> found = new ArrayList<>();
        for (StandInLight light : all()) {
            if (light.getMeshName().equals(meshName)) {
                found.add(light);
            }
        }
        return found;
    }

    /** Hands a command to every light of the mesh it is addressed to and collects their answers. */
    static List<StandInLight.Answer> relay(StandInLight node, int opcode, int destination, byte[] params) {
        List<StandInLight.Answer> answers = new ArrayList<>();
        for (StandInLight light : find(node.getMeshName())) {
            if (light.isAddressedBy(destination) || (destination == 0 && light == node)) {
                answers.addAll(light.handle(opcode, params));
            }
        }
        return answers;
    }
}
