// Hue blend with a two-colour gradient (along x when direction is 0, else along y): each pixel
// takes the gradient's hue and keeps its own saturation and luminance; opacity mixes it in.
precision highp float;

varying highp vec2 textureCoordinate;

uniform sampler2D inputImageTexture;
uniform vec4 color;
uniform vec4 color2;
uniform int direction;
uniform mediump float opacity;

const vec3 W = vec3(0.2125, 0.7154, 0.0721);

void main()
{
    vec4 base = texture2D(inputImageTexture, textureCoordinate);
    float gradation = (direction == 0) ? textureCoordinate.x : textureCoordinate.y;
    vec3 blend = mix(color, color2, gradation).rgb;

    float baseSat = max(max(base.r, base.g), base.b) - min(min(base.r, base.g), base.b);
    float blendSat = max(max(blend.r, blend.g), blend.b) - min(min(blend.r, blend.g), blend.b);
    vec3 hue = (blend - min(min(blend.r, blend.g), blend.b)) / max(blendSat, 0.0001) * baseSat;
    vec3 result = clamp(hue + (dot(base.rgb, W) - dot(hue, W)), 0.0, 1.0);

    gl_FragColor = vec4(mix(base.rgb, result, opacity), 1.0);
}
