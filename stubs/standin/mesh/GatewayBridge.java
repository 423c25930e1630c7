// Stand-in for the mesh side of the Wi-Fi gateway (hardware): the gateway's own mesh node hands a
// command to the stand-in lights of its mesh and collects their answers.
package standin.mesh;

import java.util.ArrayList;
import java.util.List;

public final class GatewayBridge {

    private GatewayBridge() {
    }

    /** Answers as {source address, opcode, 10 parameter bytes}; none when the mesh has no light. */
    public static List<Object[]> command(String meshName, int opcode, int destination, byte[] params) {
        List<Object[]> answers = new ArrayList<>();
        List<StandInLight> lights = StandInMesh.find(meshName);
        if (lights.isEmpty())
            return answers;
        byte[] p = new byte[10];
        System.arraycopy(params, 0, p, 0, Math.min(10, params.length));
        for (StandInLight.Answer a : StandInMesh.relay(lights.get(0), opcode, destination, p))
            answers.add(new Object[]{a.source, a.opcode, a.params});
        return answers;
    }
}
