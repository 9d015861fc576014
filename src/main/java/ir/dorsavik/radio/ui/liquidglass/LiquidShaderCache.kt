package ir.dorsavik.radio.ui.liquidglass

import android.graphics.RuntimeShader

/**
 * The lens shaders used by [liquidGlass] and [liquidDroplet] (API 33+), compiled once on first use.
 *
 * Both bend the "content" input near the rounded-rect edge: within refractionHeight of the edge
 * each pixel samples content along the edge normal, by up to refractionAmount (negative pulls the
 * picture in from the inside). depthEffect tilts the bend towards the centre. The dispersion
 * shader samples red, green and blue at slightly different bends.
 */
object LiquidShaderCache {
    private const val COMMON = """
        uniform shader content;
        uniform float2 size;
        uniform float2 offset;
        uniform float4 cornerRadii; // top-left, top-right, bottom-right, bottom-left
        uniform float refractionHeight;
        uniform float refractionAmount;
        uniform float depthEffect;

        float cornerRadius(float2 p) {
            if (p.x < 0.0) return p.y < 0.0 ? cornerRadii.x : cornerRadii.w;
            return p.y < 0.0 ? cornerRadii.y : cornerRadii.z;
        }

        // Signed distance to the rounded rect centred on the origin, negative inside.
        float roundedRectDistance(float2 p) {
            float r = cornerRadius(p);
            float2 q = abs(p) - size * 0.5 + r;
            return min(max(q.x, q.y), 0.0) + length(max(q, 0.0)) - r;
        }

        // Where to sample content for this pixel when the bend is scaled by factor.
        float2 refracted(float2 coord, float factor) {
            float2 p = coord - offset - size * 0.5;
            float inside = -roundedRectDistance(p);
            if (inside <= 0.0 || inside >= refractionHeight) return coord;
            float2 e = float2(0.5, 0.0);
            float2 normal = float2(
                roundedRectDistance(p + e.xy) - roundedRectDistance(p - e.xy),
                roundedRectDistance(p + e.yx) - roundedRectDistance(p - e.yx));
            if (length(normal) > 0.0) normal = normalize(normal);
            if (depthEffect > 0.5 && length(p) > 0.0) normal = normalize(normal + normalize(p));
            // A circular lens profile: no bend deep inside, the full amount at the edge.
            float t = 1.0 - inside / refractionHeight;
            float bend = refractionAmount * (1.0 - sqrt(1.0 - t * t));
            return coord + normal * bend * factor;
        }
    """

    val refractionShader: RuntimeShader by lazy {
        RuntimeShader(
            COMMON + """
            half4 main(float2 coord) {
                return content.eval(refracted(coord, 1.0));
            }
            """
        )
    }

    val dispersionShader: RuntimeShader by lazy {
        RuntimeShader(
            COMMON + """
            uniform float chromaticAberration;

            half4 main(float2 coord) {
                float spread = 0.08 * chromaticAberration;
                half4 green = content.eval(refracted(coord, 1.0));
                half4 red = content.eval(refracted(coord, 1.0 - spread));
                half4 blue = content.eval(refracted(coord, 1.0 + spread));
                return half4(red.r, green.g, blue.b, green.a);
            }
            """
        )
    }
}
