precision mediump float;
uniform sampler2D u_Texture;
uniform vec4 u_Colour;
// 1.0 multiplies the colour by the texture, 0.0 draws the plain colour.
uniform float u_Textured;
varying vec2 v_TexCoordinate;

void main() {
    gl_FragColor = u_Colour * mix(vec4(1.0), texture2D(u_Texture, v_TexCoordinate), u_Textured);
}
