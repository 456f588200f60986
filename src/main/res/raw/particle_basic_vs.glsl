attribute vec4 a_position;
#include particle_common.glsl

void main()
{
	gl_Position = particlePosition(a_position.xyz);
	v_texcoord_0 = a_texcoord_0;
	v_color_0 = u_color_0;
}
