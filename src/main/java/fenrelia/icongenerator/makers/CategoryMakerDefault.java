package fenrelia.icongenerator.makers;

/**
 * The provider's default category maker; category icons themselves come from the IconMaker.
 */
public class CategoryMakerDefault {
    int backgroundColor;

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }
}
