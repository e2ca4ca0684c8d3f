import javax.microedition.lcdui.Image;

/**
 * Sprites by id, read from indexed PNGs and kept until the cache is dropped.
 */
public final class SpriteLoader {

    private static Sprite[] cache = new Sprite[80];

    /** The cached sprite, loaded the first time; its image follows palette edits. */
    public static final Sprite loadSprite(int id) {
        Sprite sprite = cache[id];
        if (sprite == null) {
            sprite = new Sprite();
            try {
                sprite.parseData(MusicPlayer.readResource(new StringBuffer().append(id).append(".png").toString()));
                sprite.image = Image.createImage(sprite.data, 0, sprite.data.length);
            } catch (Exception e) {
                e.printStackTrace();
            }
            cache[id] = sprite;
        }
        sprite.refreshImage();
        return sprite;
    }

    public static final void unloadAll() {
        cache = new Sprite[80];
        App.collectGarbage();
    }
}
