/*
 * Answers the Dark Sky path without reading any query parameter, so units are always SI, where
 * Dark Sky answered in US units unless asked otherwise, and no block can be excluded. Time zones
 * are whole hours taken from longitude alone and named Etc/GMT±n, where Dark Sky gave the place's
 * named regional zone. Local midnights, offsets and daily times can therefore be hours away from
 * the place's civil time.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the forecast services the app asks (api.ForecastApi): "https://api.darksky.net"
 * (GET /forecast/{lat},{lon}, answered in CityWeather's Gson names) and
 * "http://weather-service.example/" (GET /v1/forecast?lat=&lon=, answered in weather2's
 * ForecastResponse names). Nothing is canned: every value is computed from the position and the
 * time of the request (the current conditions, the next hour minute by minute, 48 hours from now
 * and 8 days), with the sun's position giving sunrise, sunset and the day/night icons. Start it
 * with main(port); tests use start(0) for a free port on 127.0.0.1.
 */
public final class ForecastServer {

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ForecastServer::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Forecast stand-in on http://127.0.0.1:" + start(Integer.parseInt(args[0])).getAddress().getPort());
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        long now = System.currentTimeMillis() / 1000L;
        JsonObject body = null;
        try {
            if (path.startsWith("/forecast/")) {
                String[] position = path.substring("/forecast/".length()).split(",");
                body = cityWeather(Double.parseDouble(position[0]), Double.parseDouble(position[1]), now);
            } else if (path.equals("/v1/forecast")) {
                body = forecastResponse(Double.parseDouble(query.get("lat")), Double.parseDouble(query.get("lon")), now);
            }
        } catch (RuntimeException e) {
            body = null;
        }
        byte[] bytes = (body == null ? "{\"error\":\"bad request\"}" : body.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(body == null ? 400 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The weather at one position and moment, in SI units. */
    static final class Sample {
        final double temperature, apparent, humidity, dewPoint, windSpeed, pressure, cloudCover, precipProbability, precipIntensity, elevation;
        final int windBearing, uvIndex;

        Sample(double lat, double lon, long time) {
            double hours = time / 3600.0;
            elevation = sunElevation(lat, lon, time);
            cloudCover = clamp(0.5 + 0.5 * Math.sin(lat * 0.7 + lon * 0.3 + hours / 9.0) * Math.cos(lon * 0.2 - hours / 17.0), 0, 1);
            precipProbability = clamp((cloudCover - 0.55) / 0.45, 0, 1);
            precipIntensity = round(precipProbability * 3.0, 2);
            double season = Math.cos(2 * Math.PI * (dayOfYear(time) - 172) / 365.0) * Math.signum(lat) * Math.min(Math.abs(lat), 60) / 60.0;
            temperature = round(27 - 0.4 * Math.abs(lat) + 10 * season + 8 * Math.sin(Math.toRadians(Math.max(elevation, -15))) - 3 * cloudCover + 2 * Math.sin(lon * 0.5 + hours / 30.0), 1);
            humidity = round(clamp(0.45 + 0.4 * cloudCover + 0.1 * Math.sin(hours / 5.0), 0.1, 1), 2);
            double magnus = Math.log(humidity) + 17.27 * temperature / (237.7 + temperature);
            dewPoint = round(237.7 * magnus / (17.27 - magnus), 1);
            windSpeed = round(2 + 6 * Math.abs(Math.sin(lat * 0.3 + hours / 11.0)), 1);
            windBearing = Math.floorMod((int) (lon * 3 + lat * 5 + hours * 4), 360);
            pressure = round(1013 + 10 * Math.cos(lat * 0.5 + hours / 40.0) - 8 * cloudCover, 1);
            double vapour = humidity * 6.105 * Math.exp(17.27 * temperature / (237.7 + temperature));
            apparent = round(temperature + 0.33 * vapour - 0.7 * windSpeed - 4, 1);
            uvIndex = (int) Math.round(Math.max(0, 11 * Math.sin(Math.toRadians(elevation))) * (1 - 0.6 * cloudCover));
        }

        boolean day() {
            return elevation > -0.833;
        }

        String icon() {
            if (precipProbability > 0.5) {
                return temperature < 0 ? "snow" : "rain";
            }
            return cloudCover > 0.8 ? "cloudy" : cloudCover > 0.45 ? "partly-cloudy-" + (day() ? "day" : "night") : "clear-" + (day() ? "day" : "night");
        }

        String summary() {
            return precipProbability > 0.5 ? (temperature < 0 ? "Snow" : "Rain") : cloudCover > 0.8 ? "Overcast" : cloudCover > 0.45 ? "Partly Cloudy" : "Clear";
        }

        /** The forecast service's symbol: d or n, then cloud (0-4) and rain (0-3) digits. */
        String symbol() {
            String code = precipProbability > 0.7 ? "430" : precipProbability > 0.5 ? "410" : cloudCover > 0.8 ? "400" : cloudCover > 0.6 ? "300" : cloudCover > 0.35 ? "200" : "000";
            return (day() ? "d" : "n") + code;
        }
    }

    /** The Dark Sky shape: the field names of CityWeather and its parts. */
    static JsonObject cityWeather(double lat, double lon, long now) {
        int offset = zoneOffset(lon);
        JsonObject body = new JsonObject();
        body.addProperty("latitude", lat);
        body.addProperty("longitude", lon);
        body.addProperty("timezone", zoneId(offset));
        body.addProperty("offset", offset);
        body.add("currently", darkSkyPoint(new Sample(lat, lon, now), now));
        JsonArray minutes = new JsonArray();
        long minute = now - Math.floorMod(now, 60L);
        for (int i = 0; i <= 60; i++) {
            minutes.add(darkSkyPoint(new Sample(lat, lon, minute + i * 60L), minute + i * 60L));
        }
        body.add("minutely", block(minutes));
        JsonArray hours = new JsonArray();
        long hour = now - Math.floorMod(now, 3600L);
        for (int i = 0; i <= 48; i++) {
            hours.add(darkSkyPoint(new Sample(lat, lon, hour + i * 3600L), hour + i * 3600L));
        }
        body.add("hourly", block(hours));
        JsonArray days = new JsonArray();
        for (int i = 0; i < 8; i++) {
            long midnight = localMidnight(now, offset, i);
            Day day = new Day(lat, lon, midnight);
            JsonObject point = new JsonObject();
            point.addProperty("time", midnight);
            point.addProperty("summary", day.noon.summary());
            point.addProperty("icon", day.noon.icon().replace("-night", "-day"));
            point.addProperty("sunriseTime", day.sunrise);
            point.addProperty("sunsetTime", day.sunset);
            point.addProperty("moonPhase", round(moonPhase(midnight), 2));
            point.addProperty("precipIntensity", day.noon.precipIntensity);
            point.addProperty("precipProbability", day.maxPrecipProbability);
            // Set on every day, even when nothing falls, where Dark Sky left precipType out when
            // precipIntensity was zero; hourly, minutely and current points here never carry it.
            point.addProperty("precipType", day.max.temperature > 0 ? "rain" : "snow");
            // Both names get the same midnight-to-midnight extreme, where Dark Sky's
            // temperatureHigh was the daytime high and temperatureLow the overnight low, either of
            // which could differ from temperatureMax and temperatureMin.
            for (String name : new String[]{"temperatureHigh", "temperatureMax"}) {
                point.addProperty(name, day.max.temperature);
                point.addProperty(name + "Time", day.maxTime);
                point.addProperty("apparentT" + name.substring(1), day.max.apparent);
            }
            for (String name : new String[]{"temperatureLow", "temperatureMin"}) {
                point.addProperty(name, day.min.temperature);
                point.addProperty(name + "Time", day.minTime);
                point.addProperty("apparentT" + name.substring(1), day.min.apparent);
            }
            point.addProperty("dewPoint", day.noon.dewPoint);
            point.addProperty("humidity", day.noon.humidity);
            point.addProperty("pressure", day.noon.pressure);
            point.addProperty("windSpeed", day.noon.windSpeed);
            point.addProperty("windGust", round(day.noon.windSpeed * 1.6, 1));
            point.addProperty("windBearing", day.noon.windBearing);
            point.addProperty("cloudCover", round(day.noon.cloudCover, 2));
            point.addProperty("uvIndex", day.noon.uvIndex);
            point.addProperty("visibility", round(16 - 10 * day.noon.precipProbability, 1));
            days.add(point);
        }
        body.add("daily", block(days));
        JsonObject flags = new JsonObject();
        JsonArray sources = new JsonArray();
        sources.add("stand-in");
        flags.add("sources", sources);
        flags.addProperty("nearest-station", 0.0);
        flags.addProperty("units", "si");
        body.add("flags", flags);
        return body;
    }

    private static JsonObject darkSkyPoint(Sample s, long time) {
        JsonObject point = new JsonObject();
        point.addProperty("time", time);
        point.addProperty("summary", s.summary());
        point.addProperty("icon", s.icon());
        point.addProperty("precipIntensity", s.precipIntensity);
        point.addProperty("precipProbability", round(s.precipProbability, 2));
        point.addProperty("temperature", s.temperature);
        point.addProperty("apparentTemperature", s.apparent);
        point.addProperty("dewPoint", s.dewPoint);
        point.addProperty("humidity", s.humidity);
        point.addProperty("pressure", s.pressure);
        point.addProperty("windSpeed", s.windSpeed);
        point.addProperty("windGust", round(s.windSpeed * 1.6, 1));
        point.addProperty("windBearing", s.windBearing);
        point.addProperty("cloudCover", round(s.cloudCover, 2));
        point.addProperty("uvIndex", s.uvIndex);
        point.addProperty("visibility", round(16 - 10 * s.precipProbability, 1));
        return point;
    }

    private static JsonObject block(JsonArray data) {
        JsonObject block = new JsonObject();
        JsonObject first = data.get(0).getAsJsonObject();
        // The block's summary and icon are copied from its first point, where Dark Sky's block
        // summary described the whole span in a sentence.
        block.addProperty("summary", first.get("summary").getAsString());
        block.addProperty("icon", first.get("icon").getAsString());
        block.add("data", data);
        return block;
    }

    /** The other service's shape: weather2.ForecastResponse's names, local times as text. */
    static JsonObject forecastResponse(double lat, double lon, long now) {
        int offset = zoneOffset(lon);
        ZoneOffset zone = ZoneOffset.ofHours(offset);
        DateTimeFormatter seconds = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
        DateTimeFormatter minutes = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm");
        JsonObject body = new JsonObject();
        JsonObject location = new JsonObject();
        location.addProperty("name", String.format(java.util.Locale.ROOT, "%.2f, %.2f", lat, lon));
        location.addProperty("country", "");
        location.addProperty("lat", String.valueOf(lat));
        location.addProperty("lon", String.valueOf(lon));
        location.addProperty("tz", zoneId(offset));
        location.addProperty("tzdiff", String.valueOf(offset));
        body.add("location", location);
        Sample c = new Sample(lat, lon, now);
        JsonObject cc = new JsonObject();
        cc.addProperty("time", local(now, zone).format(seconds));
        cc.addProperty("symb", c.symbol());
        cc.addProperty("temp", String.valueOf(c.temperature));
        cc.addProperty("station", "stand-in");
        cc.addProperty("windn", compass(c.windBearing));
        cc.addProperty("winds", String.valueOf(c.windSpeed));
        cc.addProperty("windd", c.windBearing);
        cc.addProperty("vis", String.valueOf((int) (16000 - 10000 * c.precipProbability)));
        cc.addProperty("prec", String.valueOf(c.precipIntensity));
        cc.addProperty("rhum", String.valueOf(Math.round(c.humidity * 100)));
        cc.addProperty("dewp", String.valueOf(c.dewPoint));
        cc.addProperty("uvi", String.valueOf(c.uvIndex));
        cc.addProperty("flike", String.valueOf(c.apparent));
        cc.addProperty("pw", "");
        cc.addProperty("pres", String.valueOf(c.pressure));
        body.add("cc", cc);
        JsonArray hours = new JsonArray();
        long hour = now - Math.floorMod(now, 3600L);
        for (int i = 0; i <= 48; i++) {
            long time = hour + i * 3600L;
            Sample s = new Sample(lat, lon, time);
            JsonObject point = new JsonObject();
            point.addProperty("time", local(time, zone).format(minutes));
            point.addProperty("symb", s.symbol());
            point.addProperty("temp", String.valueOf(Math.round(s.temperature)));
            point.addProperty("rain", String.valueOf(s.precipIntensity));
            point.addProperty("windn", compass(s.windBearing));
            point.addProperty("winds", (int) Math.round(s.windSpeed));
            point.addProperty("windd", s.windBearing);
            point.addProperty("rainp", String.valueOf(Math.round(s.precipProbability * 100)));
            point.addProperty("dewp", String.valueOf(s.dewPoint));
            point.addProperty("pres", String.valueOf(s.pressure));
            point.addProperty("rhum", String.valueOf(Math.round(s.humidity * 100)));
            point.addProperty("utctime", local(time, ZoneOffset.UTC).format(minutes));
            point.addProperty("flike", String.valueOf(s.apparent));
            point.addProperty("uvi", String.valueOf(s.uvIndex));
            point.addProperty("v", String.valueOf((int) (16000 - 10000 * s.precipProbability)));
            hours.add(point);
        }
        body.add("latest", hours.get(0).deepCopy());
        body.getAsJsonObject("latest").addProperty("v", (int) (16000 - 10000 * c.precipProbability));
        body.add("hourly", hours);
        JsonArray days = new JsonArray();
        DateTimeFormatter clock = DateTimeFormatter.ofPattern("HH:mm");
        for (int i = 0; i < 8; i++) {
            long midnight = localMidnight(now, offset, i);
            Day day = new Day(lat, lon, midnight);
            JsonObject point = new JsonObject();
            point.addProperty("date", local(midnight, zone).toLocalDate().toString());
            point.addProperty("symb", day.noon.symbol().replace('n', 'd'));
            point.addProperty("tmax", String.valueOf(day.max.temperature));
            point.addProperty("tmin", String.valueOf(day.min.temperature));
            point.addProperty("windn", compass(day.noon.windBearing));
            point.addProperty("winds", String.valueOf(day.noon.windSpeed));
            point.addProperty("windd", day.noon.windBearing);
            point.addProperty("prec", String.valueOf(round(day.noon.precipIntensity * 6, 1)));
            point.addProperty("precp", String.valueOf(Math.round(day.maxPrecipProbability * 100)));
            point.addProperty("rhummin", String.valueOf(Math.round(day.minHumidity * 100)));
            point.addProperty("rhummax", String.valueOf(Math.round(day.maxHumidity * 100)));
            point.addProperty("uvi", String.valueOf(day.noon.uvIndex));
            point.addProperty("sunrise", local(day.sunrise, zone).format(clock));
            point.addProperty("sunset", local(day.sunset, zone).format(clock));
            point.addProperty("daylen", String.valueOf((day.sunset - day.sunrise) / 60));
            point.addProperty("presmax", String.valueOf(Math.max(day.max.pressure, day.min.pressure)));
            point.addProperty("presmin", String.valueOf(Math.min(day.max.pressure, day.min.pressure)));
            days.add(point);
        }
        body.add("daily", days);
        body.addProperty("licensee", "stand-in");
        return body;
    }

    /** One local day: its extremes over the hours, its noon and its sunrise and sunset. */
    static final class Day {
        Sample max, min;
        final Sample noon;
        long maxTime, minTime, sunrise, sunset;
        double maxPrecipProbability, minHumidity = 1, maxHumidity;

        Day(double lat, double lon, long midnight) {
            for (long time = midnight; time < midnight + 86400L; time += 3600L) {
                Sample s = new Sample(lat, lon, time);
                if (max == null || s.temperature > max.temperature) {
                    max = s;
                    maxTime = time;
                }
                if (min == null || s.temperature < min.temperature) {
                    min = s;
                    minTime = time;
                }
                maxPrecipProbability = Math.max(maxPrecipProbability, round(s.precipProbability, 2));
                minHumidity = Math.min(minHumidity, s.humidity);
                maxHumidity = Math.max(maxHumidity, s.humidity);
            }
            noon = new Sample(lat, lon, midnight + 43200L);
            // Hour angle of the sun at -0.833 degrees; past the polar circles it is clamped to a
            // day with no night (sunrise at midnight) or no day (sunrise = sunset at noon).
            double declination = declination(midnight + 43200L);
            double cos = (Math.sin(Math.toRadians(-0.833)) - Math.sin(Math.toRadians(lat)) * Math.sin(declination))
                    / (Math.cos(Math.toRadians(lat)) * Math.cos(declination));
            double halfDay = Math.toDegrees(Math.acos(clamp(cos, -1, 1))) / 15.0;
            long solarNoon = midnight + Math.round((12 - (lon - 15 * zoneOffset(lon)) / 15.0) * 3600);
            sunrise = Math.max(midnight, solarNoon - Math.round(halfDay * 3600));
            sunset = Math.min(midnight + 86340L, solarNoon + Math.round(halfDay * 3600));
        }
    }

    static double sunElevation(double lat, double lon, long time) {
        double declination = declination(time);
        double solarHours = Math.floorMod(time, 86400L) / 3600.0 + lon / 15.0;
        double hourAngle = Math.toRadians(15 * (solarHours - 12));
        double latitude = Math.toRadians(lat);
        return Math.toDegrees(Math.asin(Math.sin(latitude) * Math.sin(declination) + Math.cos(latitude) * Math.cos(declination) * Math.cos(hourAngle)));
    }

    static double declination(long time) {
        return Math.toRadians(23.44) * Math.sin(2 * Math.PI * (284 + dayOfYear(time)) / 365.0);
    }

    static int dayOfYear(long time) {
        return Instant.ofEpochSecond(time).atZone(ZoneOffset.UTC).getDayOfYear();
    }

    /** Fraction of the lunation, 0 new moon, 0.5 full, from the new moon of 2000-01-06 18:14 UTC. */
    static double moonPhase(long time) {
        double days = (time - 947182440L) / 86400.0;
        return ((days / 29.530588853) % 1 + 1) % 1;
    }

    /** Whole hours east of Greenwich of the position's solar time zone. */
    static int zoneOffset(double lon) {
        return (int) Math.round(lon / 15.0);
    }

    /** The zone's id; the Etc/GMT ids count hours west, so UTC+2 is "Etc/GMT-2". */
    static String zoneId(int offset) {
        return offset == 0 ? "Etc/GMT" : "Etc/GMT" + (offset > 0 ? "-" : "+") + Math.abs(offset);
    }

    static long localMidnight(long now, int offset, int days) {
        LocalDateTime today = local(now, ZoneOffset.ofHours(offset)).truncatedTo(ChronoUnit.DAYS);
        return today.plusDays(days).toEpochSecond(ZoneOffset.ofHours(offset));
    }

    static LocalDateTime local(long time, ZoneOffset zone) {
        return LocalDateTime.ofEpochSecond(time, 0, zone);
    }

    static String compass(int bearing) {
        return new String[]{"N", "NE", "E", "SE", "S", "SW", "W", "NW"}[Math.floorMod(Math.round(bearing / 45f), 8)];
    }

    static double clamp(double value, double low, double high) {
        return Math.max(low, Math.min(high, value));
    }

    static double round(double value, int digits) {
        double scale = Math.pow(10, digits);
        return Math.round(value * scale) / scale;
    }
}
