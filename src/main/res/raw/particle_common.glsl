// What Particle.draw sets for each particle. The mesh is scaled, turned by u_float_angle degrees
// in the x-z plane (the screen as the camera sees it), then moved to the particle.
uniform mat4 u_mtx_modelviewproj;
uniform vec3 u_vec3_translation;
uniform vec3 u_vec3_scale;
uniform float u_float_angle;
uniform vec4 u_color_0;
attribute vec2 a_texcoord_0;
varying vec2 v_texcoord_0;
varying vec4 v_color_0;

vec4 particlePosition(vec3 local)
{
	float a = radians(u_float_angle);
	vec3 p = local * u_vec3_scale;
	p = vec3(p.x * cos(a) - p.z * sin(a), p.y, p.x * sin(a) + p.z * cos(a));
	return u_mtx_modelviewproj * vec4(p + u_vec3_translation, 1.0);
}
