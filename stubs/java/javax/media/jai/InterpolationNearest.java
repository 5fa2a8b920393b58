// Stand-in for Java Advanced Imaging's InterpolationNearest (JAI can't be had from Maven Central).
package javax.media.jai;

public class InterpolationNearest extends Interpolation
{
    public InterpolationNearest()
    {
        super(INTERP_NEAREST);
    }
}
