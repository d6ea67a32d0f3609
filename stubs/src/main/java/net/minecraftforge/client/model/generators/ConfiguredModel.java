// Stand-in for Forge's net.minecraftforge.client.model.generators.ConfiguredModel, written from chaosmod's calls.
package net.minecraftforge.client.model.generators;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import com.google.gson.JsonObject;

/** One model of a blockstate variant or multipart case: file, x/y rotation, uvlock, weight. */
public final class ConfiguredModel
{
    public static final int DEFAULT_WEIGHT = 1;

    public final ModelFile model;
    public final int rotationX;
    public final int rotationY;
    public final boolean uvLock;
    public final int weight;

    public ConfiguredModel(ModelFile model, int rotationX, int rotationY, boolean uvLock, int weight)
    {
        // This stub checks only the angles, so a null model or a weight below 1 gets through.
        // Forge's constructor rejects both.
        if (rotationX % 90 != 0 || rotationY % 90 != 0 || rotationX < 0 || rotationX >= 360 || rotationY < 0 || rotationY >= 360)
        {
            throw new IllegalArgumentException("Invalid model rotation x=" + rotationX + ", y=" + rotationY);
        }
        this.model = model;
        this.rotationX = rotationX;
        this.rotationY = rotationY;
        this.uvLock = uvLock;
        this.weight = weight;
    }

    public ConfiguredModel(ModelFile model)
    {
        this(model, 0, 0, false, DEFAULT_WEIGHT);
    }

    public JsonObject toJSON(boolean includeWeight)
    {
        JsonObject json = new JsonObject();
        json.addProperty("model", model.getLocation().toString());
        if (rotationX != 0)
        {
            json.addProperty("x", rotationX);
        }
        if (rotationY != 0)
        {
            json.addProperty("y", rotationY);
        }
        if (uvLock)
        {
            json.addProperty("uvlock", true);
        }
        if (includeWeight && weight != DEFAULT_WEIGHT)
        {
            json.addProperty("weight", weight);
        }
        return json;
    }

    public static Builder<?> builder()
    {
        return new Builder<>(models -> null, List.of());
    }

    public static class Builder<T>
    {
        private ModelFile model;
        private final List<ConfiguredModel> otherModels;
        private final Function<ConfiguredModel[], T> callback;
        private int rotationX;
        private int rotationY;
        private boolean uvLock;
        private int weight = DEFAULT_WEIGHT;

        Builder(Function<ConfiguredModel[], T> callback, List<ConfiguredModel> otherModels)
        {
            this.callback = callback;
            this.otherModels = otherModels;
        }

        public Builder<T> modelFile(ModelFile model)
        {
            model.assertExistence();
            this.model = model;
            return this;
        }

        public Builder<T> rotationX(int value)
        {
            // The angle is stored unchecked, so a value such as 45 fails only when buildLast runs
            // the constructor. Forge's builder checks it on each call.
            this.rotationX = value;
            return this;
        }

        public Builder<T> rotationY(int value)
        {
            this.rotationY = value;
            return this;
        }

        public Builder<T> uvLock(boolean value)
        {
            this.uvLock = value;
            return this;
        }

        public Builder<T> weight(int value)
        {
            // Also unchecked here until build time, whereas Forge's builder rejects a weight below
            // 1 when it is set.
            this.weight = value;
            return this;
        }

        public ConfiguredModel buildLast()
        {
            if (model == null)
            {
                throw new IllegalStateException("No model specified");
            }
            return new ConfiguredModel(model, rotationX, rotationY, uvLock, weight);
        }

        public ConfiguredModel[] build()
        {
            List<ConfiguredModel> all = new ArrayList<>(otherModels);
            all.add(buildLast());
            return all.toArray(new ConfiguredModel[0]);
        }

        public T addModel()
        {
            return callback.apply(build());
        }

        static <T> Builder<T> standinFor(Function<ConfiguredModel[], T> callback)
        {
            return new Builder<>(callback, List.of());
        }
    }
}
