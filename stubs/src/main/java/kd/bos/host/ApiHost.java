/*
 * Stand-in for the host platform's API host, which is not to be had here: it creates the plug-in
 * classes named in its arguments and serves them over HTTP with the JDK's server, on the port of
 * the system property api.port (8080 by default). Each @ApiPostMapping method of an @ApiController
 * class answers POST at "/" + controller + mapping, its JSON body read into the method's parameter;
 * each IBillWebApiPlugin answers POST /customService/<simple class name> through doCustomService.
 * Results are written back as JSON; an exception from a plug-in answers a failure result with its
 * message.
 */
package kd.bos.host;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.Map;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;

import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.entity.api.ApiResult;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;

public class ApiHost {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private interface Handler {
        Object handle(InputStream body) throws Exception;
    }

    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(Integer.getInteger("api.port", 8080)), 0);
        for (String className : args) {
            Class<?> type = Class.forName(className);
            Object plugin = type.getDeclaredConstructor().newInstance();
            ApiController controller = type.getAnnotation(ApiController.class);
            for (Method method : controller == null ? new Method[0] : type.getMethods()) {
                ApiPostMapping mapping = method.getAnnotation(ApiPostMapping.class);
                if (mapping != null) {
                    JavaType bodyType = MAPPER.getTypeFactory().constructType(method.getGenericParameterTypes()[0]);
                    serve(server, ("/" + controller.value() + "/" + mapping.value()).replaceAll("/+", "/"),
                            body -> method.invoke(plugin, MAPPER.<Object>readValue(body, bodyType)));
                }
            }
            if (plugin instanceof IBillWebApiPlugin) {
                serve(server, "/customService/" + type.getSimpleName(),
                        body -> ((IBillWebApiPlugin) plugin).doCustomService(MAPPER.readValue(body, Map.class)));
            }
        }
        server.start();
    }

    private static void serve(HttpServer server, String path, Handler handler) {
        System.out.println("POST " + path);
        server.createContext(path, exchange -> {
            if (!"POST".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                exchange.close();
                return;
            }
            Object result;
            try {
                result = handler.handle(exchange.getRequestBody());
            } catch (Exception e) {
                Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
                result = ApiResult.ex(cause instanceof Exception ? (Exception) cause : e);
            }
            byte[] response = MAPPER.writeValueAsBytes(result);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, response.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(response);
            }
        });
    }
}
