/*
 * Moves each pixel a quarter of the way toward a gradient between color and color2, taken along x
 * when the direction uniform is 0 and along y otherwise. The gradient's alpha then sets how much
 * of that shift is kept, and the output is opaque. A channel at 0.2 under a tint of 1 becomes 0.4
 * at alpha 1 and 0.3 at alpha 0.5.
 */
package com.milevex.jimage.gl;

public class GLFilterColorLinear extends GLFilterTwoColor {
    public static final String FRAGMENT_SHADER =
    	"precision highp float;\n" +
        " varying highp vec2 textureCoordinate;\n" +
        " uniform sampler2D inputImageTexture;\n" +
        " \n" +
        " uniform vec4 color;\n" +
        " uniform vec4 color2;\n" +
        " uniform int direction;\n" +
        " \n" +
        " void main()\n" +
        " {\n" +
        "     mediump vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
        
        "     float gradation = (direction == 0) ? textureCoordinate.x : textureCoordinate.y;" +
        "     mediump vec4 blend = mix(color, color2, gradation);\n" +
        "     \n" +
        "     vec3 blended = mix(base.rgb, blend.rgb, 0.25);\n" +
        "     vec3 frag = mix(base.rgb, blended, blend.a);\n" +
        "     gl_FragColor = vec4(frag, 1.0);\n" +
        " }";

    public GLFilterColorLinear(float r, float g, float b) {
        super(FRAGMENT_SHADER);
        setColor(r, g, b);
        setColor2(r, g, b);
    }

    public GLFilterColorLinear(int color) {
        this(color, color);
    }

    public GLFilterColorLinear(int color1, int color2) {
        this(color1, color2, GradationDirection.HORIZONTAL);
    }

    public GLFilterColorLinear(int color1, int color2, GradationDirection direction) {
        super(FRAGMENT_SHADER);
        // The arguments are swapped, so color1 sits where the gradient coordinate is 1 and color2
        // where it is 0.
        setColor2(color1);
        setColor(color2);
        setDirection(direction);
    }
}
