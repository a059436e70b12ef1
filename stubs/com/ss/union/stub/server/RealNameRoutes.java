/*
 * Stand-in for the SDK's real-name and anti-addiction server. It checks an ID number's form, birth
 * date and check digit, takes adulthood (18) from the birth date, remembers which accounts (user_id) and devices
 * (device_id) are verified, and keeps each minor's and unverified player's play time for the day: 90 minutes,
 * 180 on a legal holiday, 60 for the unverified, counted from the first anti_addiction_info request of the day.
 * Replies carry the server's time as the top-level "server_timestamp" (seconds); a test may fix that clock
 * by putting the milliseconds into server.store under "realname.now".
 */
package com.ss.union.stub.server;

import com.ss.union.gamecommon.util.HashUtils;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class RealNameRoutes {
    private static final String PATH = "/game_sdk/light_game/";
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CHARS = "10X98765432";
    private static final List<String> HOLIDAYS = Arrays.asList("0101", "0501", "0502", "0503",
            "1001", "1002", "1003", "1004", "1005", "1006", "1007");

    public static void register(final LocalServer server) {
        server.route(PATH + "identify_validate", request -> {
            String userId = request.param("user_id");
            if (isEmpty(userId) || isEmpty(request.param("token"))) {
                throw new LocalServer.ApiError(4, "参数错误");
            }
            return verify(server, "user:" + userId, request);
        });
        server.route(PATH + "identify_validate/device", request -> {
            String sign = HashUtils.hash("light_game_sdk" + request.param("identify_name") + request.param("identify_code")
                    + request.param("app_id") + request.param("device_id") + request.param("package")
                    + request.param("timestamp") + "light_game_sdk");
            if (isEmpty(request.param("device_id")) || !sign.equals(request.param("token"))) {
                throw new LocalServer.ApiError(4, "参数错误");
            }
            return verify(server, "device:" + request.param("device_id"), request);
        });
        server.route(PATH + "identify_validate_info/device", request -> {
            Boolean adult = (Boolean) server.store.get("realname.verified.device:" + request.param("device_id"));
            return reply(server, status(adult));
        });
        server.route(PATH + "anti_addiction_info", request -> {
            String key = "account".equals(request.param("type")) ? "user:" + request.param("user_id")
                    : "device:" + request.param("device_id");
            Boolean adult = (Boolean) server.store.get("realname.verified." + key);
            long now = now(server);
            boolean holiday = HOLIDAYS.contains(new SimpleDateFormat("MMdd", Locale.US).format(now));
            int minutes = -1;
            if (!Boolean.TRUE.equals(adult)) {
                String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(now);
                Long start = (Long) server.store.get("realname.start." + day + "." + key);
                if (start == null) {
                    start = now;
                    server.store.put("realname.start." + day + "." + key, start);
                }
                int quota = adult == null ? 60 : holiday ? 180 : 90;
                minutes = (int) Math.max(0, quota - (now - start) / 60000);
            }
            return reply(server, new JSONObject().put("remaining_game_time", minutes).put("is_legal_holiday", holiday));
        });
    }

    private static Object verify(LocalServer server, String key, LocalServer.Request request) throws Exception {
        String code = request.param("identify_code");
        if (isEmpty(request.param("identify_name"))) {
            throw new LocalServer.ApiError(40003, "实名认证失败");
        }
        Calendar birth = code == null ? null : birthDate(code.toUpperCase(Locale.US));
        if (birth == null || birth.getTimeInMillis() > now(server)) {
            throw new LocalServer.ApiError(40002, "身份证号不合法");
        }
        if (server.store.containsKey("realname.verified." + key)) {
            throw new LocalServer.ApiError(40001, "该帐号已经完成实名认证");
        }
        Calendar adultDay = (Calendar) birth.clone();
        adultDay.add(Calendar.YEAR, 18);
        boolean adult = adultDay.getTimeInMillis() <= now(server);
        server.store.put("realname.verified." + key, adult);
        return reply(server, status(adult));
    }

    /** The birth date of a well-formed ID number (15 digits, or 17 digits and a matching check char), else null. */
    static Calendar birthDate(String code) {
        String date;
        if (code.matches("\\d{15}")) {
            date = "19" + code.substring(6, 12);
        } else if (code.matches("\\d{17}[0-9X]")) {
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                sum += (code.charAt(i) - '0') * WEIGHTS[i];
            }
            if (CHECK_CHARS.charAt(sum % 11) != code.charAt(17)) {
                return null;
            }
            date = code.substring(6, 14);
        } else {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        format.setLenient(false);
        try {
            Calendar birth = Calendar.getInstance();
            birth.setTime(format.parse(date));
            return birth;
        } catch (Exception e) {
            return null;
        }
    }

    private static JSONObject status(Boolean adult) throws Exception {
        return new JSONObject().put("has_identify_validated", adult != null).put("is_adult", Boolean.TRUE.equals(adult));
    }

    private static Object reply(LocalServer server, JSONObject data) throws Exception {
        return LocalServer.raw(new JSONObject().put("message", "success").put("data", data)
                .put("server_timestamp", now(server) / 1000));
    }

    private static long now(LocalServer server) {
        Long now = (Long) server.store.get("realname.now");
        return now != null ? now : System.currentTimeMillis();
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
