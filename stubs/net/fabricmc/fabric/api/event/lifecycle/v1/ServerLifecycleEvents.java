// Stand-in for Fabric API's ServerLifecycleEvents: the events the mod listens to.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

/**
 * Fabric API declares further events, such as SERVER_STARTED and SERVER_STOPPED; only these two
 * exist here.
 */
public final class ServerLifecycleEvents {
    public static final Event<ServerStarting> SERVER_STARTING = new Event<>();
    public static final Event<ServerStopping> SERVER_STOPPING = new Event<>();

    public interface ServerStarting {
        void onServerStarting(MinecraftServer server);
    }

    public interface ServerStopping {
        void onServerStopping(MinecraftServer server);
    }
}
