/*
 * Stand-in for the voiceprint service (under /voice/) and the main server's voiceprint calls.
 * Its "ASR" returns the DTMF digits keyed in the uploaded WAV, and a "voiceprint" is the
 * audio's dominant pitch below 500 Hz: two voices match when their pitches are within 5%.
 */
package stubserver;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.cloud.Dtmf;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class VoiceApi {

    /** The pitch heard in each ASR session. */
    static final Map<String, Double> sessions = new ConcurrentHashMap<>();

    static void register(final StubServer s) {
        s.voice("POST", "v1/token", r -> {
            String token = s.newId();
            s.voiceTokens.add(token);
            return new JSONObject().fluentPut("access_token", token);
        });
        s.voice("GET", "v1/token/verify", r -> new JSONObject().fluentPut("valid", true));
        s.voice("POST", "v1/asr/token", r -> {
            Map<String, Object[]> parts = StubServer.multipart(r);
            short[] pcm = pcm((byte[]) parts.get("audio")[1]);
            String id = s.newId();
            sessions.put(id, pitch(pcm));
            return new JSONObject().fluentPut("session_id", id).fluentPut("text", Dtmf.decode(pcm, pcm.length, 16000));
        });
        s.voice("GET", "v1/voiceprint/list", r -> new JSONObject().fluentPut("list", s.list("vocalprints")));
        s.voice("POST", "v1/voiceprint/remove", r -> {
            JSONObject vp = s.find("vocalprints", "uid", r.json().getString("uid"));
            if (vp == null) {
                throw new StubServer.ApiError(404, "声纹不存在");
            }
            s.list("vocalprints").remove(vp);
            return "ok";
        });
        s.voice("POST", "v1/voiceprint/add", r -> {
            double pitch = pitch(r.json().getString("session_id"));
            JSONObject vp = new JSONObject().fluentPut("uid", s.newId()).fluentPut("pitch", pitch);
            s.list("vocalprints").add(vp);
            return new JSONObject().fluentPut("uid", vp.getString("uid"));
        });
        s.voice("POST", "v1/voiceprint/match", r -> {
            double pitch = pitch(r.json().getString("session_id"));
            JSONObject best = null;
            double bestScore = 0;
            for (Object o : s.list("vocalprints")) {
                JSONObject vp = (JSONObject) o;
                double score = score(pitch, vp.getDoubleValue("pitch"));
                if (score > bestScore) {
                    best = vp;
                    bestScore = score;
                }
            }
            JSONObject info = best == null ? new JSONObject()
                    : new JSONObject().fluentPut("uid", best.getString("uid")).fluentPut("score", bestScore);
            JSONObject match = new JSONObject().fluentPut("is_match", best != null).fluentPut("match_info", info);
            return new JSONObject().fluentPut("match", match);
        });
        s.voice("POST", "v1/voiceprint/verify", r -> {
            JSONObject req = r.json();
            JSONObject vp = s.find("vocalprints", "uid", req.getString("uid"));
            boolean verified = vp != null && score(pitch(req.getString("session_id")), vp.getDoubleValue("pitch")) > 0;
            return new JSONObject().fluentPut("verification", new JSONObject().fluentPut("is_verified", verified));
        });

        s.open("POST", "login/voiceprint", r -> {
            JSONObject agent = s.find("agents", "vocalprint", r.json().getString("uid"));
            if (agent == null) {
                throw new StubServer.ApiError(401, "声纹未录入");
            }
            return SessionApi.session(s, agent);
        });
        s.route("POST", "user/vocalprint/bind", r -> bind(s, r, false));
        s.route("POST", "user/vocalprint/update", r -> bind(s, r, true));
        s.route("POST", "user/vocalprint/unbind", r -> {
            String uid = r.agent.getString("vocalprint");
            if (uid == null) {
                throw new StubServer.ApiError(404, "未绑定声纹");
            }
            r.agent.remove("vocalprint");
            return uid;
        });
    }

    static Object bind(StubServer s, StubServer.Request r, boolean update) {
        String uid = r.json().getString("uid");
        JSONObject holder = s.find("agents", "vocalprint", uid);
        if (holder != null && holder != r.agent) {
            throw new StubServer.ApiError("PARAM_ERROR", "此声纹已被其它坐席绑定");
        }
        if (!update && r.agent.getString("vocalprint") != null) {
            throw new StubServer.ApiError(400, "已绑定声纹");
        }
        if (update && r.agent.getString("vocalprint") == null) {
            throw new StubServer.ApiError(404, "未绑定声纹");
        }
        r.agent.put("vocalprint", uid);
        return "ok";
    }

    /** 1 for the same pitch, falling to 0 at 5% apart; 0 beyond. */
    static double score(double a, double b) {
        double diff = Math.abs(a - b) / Math.max(a, b);
        return diff >= 0.05 ? 0 : 1 - diff / 0.05;
    }

    /** The mean pitch of one or more ASR sessions joined with "||". */
    static double pitch(String sessionIds) {
        double sum = 0;
        String[] ids = sessionIds.split("\\|\\|");
        for (String id : ids) {
            Double p = sessions.get(id);
            if (p == null) {
                throw new StubServer.ApiError(400, "会话不存在");
            }
            sum += p;
        }
        return sum / ids.length;
    }

    /**
     * The strongest frequency between 60 and 500 Hz, in steps of a quarter of the analysis's
     * resolution (16000 / n Hz), so that a tone between two steps is still heard near its peak.
     */
    static double pitch(short[] pcm) {
        double best = 0, max = 0;
        int n = Math.min(pcm.length, 16000);
        for (double f = 60; f <= 500; f += 16000.0 / n / 4) {
            double p = Dtmf.power(pcm, 0, n, 16000, f);
            if (p > max) {
                max = p;
                best = f;
            }
        }
        return best;
    }

    /** The 16-bit samples of a WAV (or of headerless PCM). */
    static short[] pcm(byte[] wav) {
        int offset = wav.length > 44 && wav[0] == 'R' && wav[1] == 'I' ? 44 : 0;
        short[] pcm = new short[(wav.length - offset) / 2];
        ByteBuffer.wrap(wav, offset, pcm.length * 2).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(pcm);
        return pcm;
    }
}
