// Stand-in for Java Advanced Imaging's ParameterBlockJAI (JAI can't be had from Maven Central):
// a ParameterBlock whose parameters are also set by name, for the operations that the stand-in JAI knows.
package javax.media.jai;

import java.awt.image.renderable.ParameterBlock;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ParameterBlockJAI extends ParameterBlock
{
    private static final Map<String, List<String>> PARAMETER_NAMES = Collections.singletonMap("scale",
            Arrays.asList("xScale", "yScale", "xTrans", "yTrans", "interpolation"));

    private final List<String> names;

    /**
     * No defaults are filled in and only "scale" is known, unlike JAI.
     */
    public ParameterBlockJAI(String operationName)
    {
        names = PARAMETER_NAMES.get(operationName.toLowerCase());
    }

    public ParameterBlockJAI setParameter(String paramName, Object value)
    {
        set(value, names.indexOf(paramName));
        return this;
    }
}
