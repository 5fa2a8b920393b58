// Stand-in for Java Advanced Imaging's Interpolation (JAI can't be had from Maven Central):
// names the java.awt AffineTransformOp interpolation that does its work.
package javax.media.jai;

import java.awt.image.AffineTransformOp;

public class Interpolation
{
    public static final int INTERP_NEAREST = 0;
    public static final int INTERP_BILINEAR = 1;
    public static final int INTERP_BICUBIC = 2;
    public static final int INTERP_BICUBIC_2 = 3;

    private final int type;

    protected Interpolation(int type)
    {
        this.type = type;
    }

    /**
     * Unknown types aren't rejected as in JAI; they scale bicubic here.
     */
    public static Interpolation getInstance(int type)
    {
        return new Interpolation(type);
    }

    int getAffineTransformType()
    {
        if (type == INTERP_NEAREST)
            return AffineTransformOp.TYPE_NEAREST_NEIGHBOR;
        return type == INTERP_BILINEAR ? AffineTransformOp.TYPE_BILINEAR : AffineTransformOp.TYPE_BICUBIC;
    }
}
