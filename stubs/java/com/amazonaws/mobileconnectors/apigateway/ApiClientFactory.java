// Stands in for the unserved aws-android-sdk-apigateway-core library: build() returns a client of
// an interface annotated with @Service, @Operation and @Parameter whose calls are signed with the
// SDK's SigV4 signer, sent over HTTPS and answered through gson.
package com.amazonaws.mobileconnectors.apigateway;

import com.amazonaws.AmazonClientException;
import com.amazonaws.DefaultRequest;
import com.amazonaws.auth.AWS4Signer;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.http.HttpMethodName;
import com.amazonaws.mobileconnectors.apigateway.annotation.Operation;
import com.amazonaws.mobileconnectors.apigateway.annotation.Parameter;
import com.amazonaws.mobileconnectors.apigateway.annotation.Service;
import com.amazonaws.util.HttpUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

public class ApiClientFactory {
    private static final String SERVICE_NAME = "execute-api";
    /**
     * Unlike the library's factory, which takes a region setting, this stub has none and always
     * signs for eu-west-1.
     */
    private static final String REGION = "eu-west-1";
    private static final Gson GSON = new Gson();

    private AWSCredentialsProvider provider;

    public ApiClientFactory credentialsProvider(AWSCredentialsProvider provider) {
        this.provider = provider;
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T> T build(Class<T> apiClass) {
        final String endpoint = apiClass.getAnnotation(Service.class).endpoint();
        return (T) Proxy.newProxyInstance(apiClass.getClassLoader(), new Class<?>[] {apiClass},
                (proxy, method, args) -> invoke(endpoint, method, args));
    }

    private Object invoke(String endpoint, Method method, Object[] args) {
        Operation operation = method.getAnnotation(Operation.class);
        DefaultRequest<Object> request = new DefaultRequest<Object>(SERVICE_NAME);
        request.setHttpMethod(HttpMethodName.valueOf(operation.method()));
        request.setEndpoint(URI.create(endpoint));
        String path = operation.path();
        byte[] body = null;
        Annotation[][] annotations = method.getParameterAnnotations();
        for (int i = 0; args != null && i < args.length; i++) {
            Parameter parameter = null;
            for (Annotation annotation : annotations[i]) {
                if (annotation instanceof Parameter) {
                    parameter = (Parameter) annotation;
                }
            }
            if (parameter == null) {
                body = GSON.toJson(args[i]).getBytes(StandardCharsets.UTF_8);
            } else if (args[i] != null) {
                String value = String.valueOf(args[i]);
                switch (parameter.location()) {
                    case "path":
                        path = path.replace("{" + parameter.name() + "}", HttpUtils.urlEncode(value, false));
                        break;
                    case "query":
                        request.addParameter(parameter.name(), value);
                        break;
                    case "header":
                        request.addHeader(parameter.name(), value);
                        break;
                }
            }
        }
        request.setResourcePath(path);
        request.addHeader("Accept", "application/json");
        if (body != null) {
            request.addHeader("Content-Type", "application/json");
            request.setContent(new ByteArrayInputStream(body));
        }
        AWS4Signer signer = new AWS4Signer();
        signer.setServiceName(SERVICE_NAME);
        signer.setRegionName(REGION);

        String text;
        int status;
        try {
            // The credentials are fetched from Cognito here on the first call after a log-in.
            signer.sign(request, provider.getCredentials());
            String query = HttpUtils.encodeParameters(request);
            URL url = new URL(HttpUtils.appendUri(endpoint, path) + (query == null ? "" : "?" + query));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(operation.method());
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (body != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            text = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            connection.disconnect();
        } catch (IOException | AmazonClientException e) {
            throw new ApiClientException(e.toString(), e);
        }
        if (status / 100 != 2) {
            ApiClientException exception = new ApiClientException(text, null);
            exception.setStatusCode(status);
            throw exception;
        }
        if (method.getReturnType() == String.class) {
            return text;
        }
        // A list answer stays a list of maps, which org.json wraps as JSONObjects.
        Type type = List.class.isAssignableFrom(method.getReturnType()) ? List.class : method.getGenericReturnType();
        try {
            return GSON.fromJson(text, type);
        } catch (JsonParseException e) {
            throw new ApiClientException(e.toString(), e);
        }
    }
}
