// Stand-in for the Fabric loader: reads fabric.mod.json, applies the mod's mixins with the real
// Mixin as the game's and the mod's classes load through this class loader, calls the mod's main
// entrypoints, then runs the stand-in dedicated server.
package host;

import java.io.*;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

import com.google.gson.*;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.*;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class Launcher extends ClassLoader {
    private final IMixinTransformer transformer;

    private Launcher(IMixinTransformer transformer) {
        super(MixinHost.CLASS_PATH);
        this.transformer = transformer;
    }

    public static void main(String[] args) throws Exception {
        boot().loadClass("net.minecraft.server.MinecraftServer").getMethod("main", String[].class)
                .invoke(null, (Object) args);
    }

    /** Starts Mixin and the mod; returns the game's class loader. */
    public static ClassLoader boot() throws Exception {
        JsonObject mod;
        try (Reader in = new InputStreamReader(MixinHost.CLASS_PATH.getResourceAsStream("fabric.mod.json"), StandardCharsets.UTF_8)) {
            mod = new JsonParser().parse(in).getAsJsonObject();
        }
        MixinBootstrap.init();
        // Each entry is read as a plain config name; Fabric also accepts objects that name a
        // config and an environment, which getAsString rejects.
        for (JsonElement config : mod.getAsJsonArray("mixins")) {
            Mixins.addConfiguration(config.getAsString());
        }
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.SERVER);
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        Launcher loader = new Launcher(MixinHost.transformerFactory.createTransformer());
        // Only main entrypoints given as class names run; Fabric also accepts entry objects with
        // an adapter, and on a dedicated server it runs server entrypoints after these.
        for (JsonElement entrypoint : mod.getAsJsonObject("entrypoints").getAsJsonArray("main")) {
            Class<?> type = loader.loadClass(entrypoint.getAsString());
            type.getMethod("onInitialize").invoke(type.getConstructor().newInstance());
        }
        return loader;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (!name.startsWith("net.minecraft.") && !name.startsWith("net.fabricmc.") && !name.startsWith("me.ley.")) {
            return super.loadClass(name, resolve);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded == null) {
                byte[] bytes = transformer.transformClassBytes(name, name, MixinHost.readClass(name));
                loaded = defineClass(name, bytes, 0, bytes.length);
            }
            return loaded;
        }
    }
}
