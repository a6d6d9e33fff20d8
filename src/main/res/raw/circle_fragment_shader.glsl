// Keeps a centred circle as wide as the frame and paints the rest black. aspectRatio is height
// over width, so the circle stays round on any frame.
precision highp float;

varying vec2 textureCoordinate;

uniform sampler2D inputImageTexture;
uniform float aspectRatio;

void main()
{
    vec4 color = texture2D(inputImageTexture, textureCoordinate);
    vec2 scale = vec2(1.0, aspectRatio);
    float d = distance(textureCoordinate * scale, vec2(0.5) * scale);
    gl_FragColor = d <= 0.5 ? color : vec4(0.0, 0.0, 0.0, 1.0);
}
