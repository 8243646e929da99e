/*
 * A mutable holder for one beauty adjustment. The node path and key are fixed at construction,
 * while the strength can change later through setValue.
 */
package qsbk.app.live.byteDance.model;

/**
 * One beauty adjustment: the effect resource (node), the value it sets (key) and how strong (0..1).
 */
public class ComposerNode {
    /**
     * Stays 0 when the three-argument constructor is used.
     */
    private int id;
    private final String node;
    private final String key;
    private float value;

    public ComposerNode(String node, String key, float value) {
        this.node = node;
        this.key = key;
        this.value = value;
    }

    public ComposerNode(int id, String node, String key, float value) {
        this(node, key, value);
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getNode() {
        return node;
    }

    public String getKey() {
        return key;
    }

    public float getValue() {
        return value;
    }

    /**
     * EffectFragment's map holds this same object, so a change here also shows in the stored state
     * there.
     */
    public void setValue(float value) {
        this.value = value;
    }
}
