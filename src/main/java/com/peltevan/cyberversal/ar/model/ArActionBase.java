/*
 * Models one AR action read from JSON with Gson: a button rectangle plus media URL lists, where an
 * alternate list wins when it is present and CyberUtility.isInChina() returns true. Deserializer
 * reads the "Type" member, maps it through ArActionType.from and asks the Gson context to build an
 * ArActionGallery or ArActionVideo. Those subclasses supply getType and an isValid built on
 * checkButtonPosition and getMedias. Register getDeserializer() for ArActionBase so lists of
 * actions come out as concrete subclasses.
 */
package com.peltevan.cyberversal.ar.model;

import com.peltevan.cyberversal.CyberUtility;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

public abstract class ArActionBase implements Serializable {

    private static final long serialVersionUID = 761939286171780424L;

    /**
     * from is case-sensitive: "Photo" gives PhotoGallery, "Movie" gives Video, and any other
     * string, null included, gives Unknown.
     */
    public enum ArActionType {
        Unknown,
        PhotoGallery,
        Video;

        public static ArActionType from(String type) {
            if ("Photo".equals(type)) {
                return PhotoGallery;
            } else if ("Movie".equals(type)) {
                return Video;
            } else
                return Unknown;
        }
    }

    /**
     * Read by the getters below as translation x, translation y, width and height, so [10, 20,
     * 300, 150] means offset (10, 20) with size 300 by 150.
     */
    @SerializedName("Button")
    protected int[] buttonSpec;

    @SerializedName("Medias")
    protected List<String> medias;

    /**
     * When this list is non-null and isInChina() is true, getMedias returns it instead of medias,
     * even if it is empty.
     */
    @SerializedName("MediasCn")
    protected List<String> mediasCN;

    protected int[] getButtonSpec() {
        return buttonSpec;
    }

    protected List<String> getMedias() {
        if (mediasCN != null && CyberUtility.isInChina())
            return mediasCN;
        return medias;
    }

    /**
     * The four button getters index buttonSpec without checks, so call them only after this
     * returns true; a null or shorter array would throw.
     */
    protected boolean checkButtonPosition() {
        return buttonSpec != null && buttonSpec.length == 4;
    }

    public abstract ArActionType getType();

    public int getButtonTranslationX() {
        return buttonSpec[0];
    }

    public int getButtonTranslationY() {
        return buttonSpec[1];
    }

    public int getButtonWidth() {
        return buttonSpec[2];
    }

    public int getButtonHeight() {
        return buttonSpec[3];
    }

    public abstract boolean isValid();

    static Deserializer sDeserializer;

    /**
     * Built on the first call and shared afterwards; Deserializer holds no fields.
     */
    public static JsonDeserializer<ArActionBase> getDeserializer() {
        if (sDeserializer == null) {
            sDeserializer = new Deserializer();
        }
        return sDeserializer;
    }

    public static class Deserializer implements JsonDeserializer<ArActionBase> {

        @Override
        public ArActionBase deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {

            ArActionBase r = null;
            // The result stays null for a null, JSON-null or non-object element, a missing or null
            // Type, an Unknown type, or a subclass parse that throws, because those exceptions are
            // swallowed.
            if (null != json && !json.isJsonNull() && json.isJsonObject()) {
                JsonObject jobject = json.getAsJsonObject();
                JsonElement type = jobject.get("Type");
                if (type != null && !type.isJsonNull()) {
                    ArActionBase baseDes = null;
                    switch (ArActionType.from(type.getAsString())) {
                        case PhotoGallery:
                            try {
                                // Passing the concrete class to the context lets Gson fill the
                                // annotated fields declared here for that subclass.
                                baseDes = context.deserialize(json, ArActionGallery.class);
                            } catch (Exception ignore) {

                            }
                            break;
                        case Video:
                            try {
                                baseDes = context.deserialize(json, ArActionVideo.class);
                            } catch (Exception ignore) {

                            }
                            break;
                        case Unknown:
                            break;
                    }
                    if (baseDes != null) {
                        r = baseDes;
                    }
                }
            }
            return r;
        }
    }
}
