// One pass of a bilateral blur along blurStep: 9 samples, each weighted by its distance from the
// centre and, less the more its colour differs from the centre's, so edges stay sharp.
precision highp float;

varying vec2 textureCoordinate;
varying vec2 blurStep;

uniform sampler2D inputImageTexture;
uniform float distanceNormalizationFactor;

void main()
{
    vec4 center = texture2D(inputImageTexture, textureCoordinate);
    vec4 sum = center * 0.18;
    float total = 0.18;
    for (int i = 1; i <= 4; i++) {
        float spatial = 0.18 - 0.03 * float(i);
        for (int s = -1; s <= 1; s += 2) {
            vec4 color = texture2D(inputImageTexture, textureCoordinate + float(s * i) * blurStep);
            float w = spatial * (1.0 - min(distance(center, color) * distanceNormalizationFactor, 1.0));
            sum += color * w;
            total += w;
        }
    }
    gl_FragColor = sum / total;
}
