// RenderTarget's blur: SAMPLES taps in a row, u_vec3_texelsize apart, averaged.
precision mediump float;
uniform sampler2D s_diffuse;
uniform vec3 u_vec3_texelsize;
varying vec2 v_texcoord_0;

void main()
{
	vec4 sum = vec4(0.0);
	for (int i = 0; i < SAMPLES; i++)
	{
		sum += texture2D(s_diffuse, v_texcoord_0 + u_vec3_texelsize.xy * (float(i) - float(SAMPLES - 1) * 0.5));
	}
	gl_FragColor = sum / float(SAMPLES);
}
