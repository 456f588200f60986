attribute vec4 a_position;
#include particle_common.glsl
// The mesh's tag_xyz_min and tag_xyz_max, from FireworkBurst.prepareDraw
uniform vec3 u_vec3_wind;
uniform vec3 u_vec3_direction;

void main()
{
	gl_Position = particlePosition(a_position.xyz);
	v_texcoord_0 = a_texcoord_0;
	// The streak's head is at min z and it fades out toward its tail at max z.
	float head = (u_vec3_direction.z - a_position.z) / (u_vec3_direction.z - u_vec3_wind.z);
	v_color_0 = u_color_0 * vec4(1.0, 1.0, 1.0, head);
}
