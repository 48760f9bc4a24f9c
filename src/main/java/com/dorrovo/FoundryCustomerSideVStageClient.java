/*
 * Declares a typed HTTP client for a REST API whose operations all live under /foundry. The AWS
 * API Gateway mobile connector builds an implementation of this interface at run time from its
 * annotations. Each annotated method maps to one HTTP verb and one path. A call fills path
 * placeholders and query keys from the arguments marked with @Parameter, sends the request to the
 * endpoint named in @Service, and converts the reply into the declared return type. An argument
 * without @Parameter, such as the EditProfile, RegisterDevice and EditDevice models, is sent as
 * the request body. The interface holds no state, and nothing in it forces one call to come before
 * another.
 */
package com.dorrovo;

import com.amazonaws.mobileconnectors.apigateway.ApiRequest;
import com.amazonaws.mobileconnectors.apigateway.ApiResponse;
import com.amazonaws.mobileconnectors.apigateway.annotation.Operation;
import com.amazonaws.mobileconnectors.apigateway.annotation.Parameter;
import com.amazonaws.mobileconnectors.apigateway.annotation.Service;
import com.dorrovo.model.EditDevice;
import com.dorrovo.model.EditProfile;
import com.dorrovo.model.Empty;
import com.dorrovo.model.Profile;
import com.dorrovo.model.RegisterDevice;

import java.util.List;

@Service(endpoint = "https://foundry-api.example/v2prod")
public interface FoundryCustomerSideVStageClient {
    /**
     * This method has no path or verb of its own. The caller supplies a fully built ApiRequest and
     * gets back the raw ApiResponse without any conversion, which reaches requests the typed
     * methods below cannot express.
     */
    ApiResponse execute(ApiRequest request);

    /**
     * All four values go into the query string under the names in the annotations, not the Java
     * parameter names. Every argument is a String, so the compiler cannot catch two swapped
     * values, and callers must keep the declared order: username, uid, timestamp, signature.
     */
    @Operation(path = "/foundry/login", method = "GET")
    Empty foundryLoginGet(@Parameter(name = "username", location = "query") String username,
                          @Parameter(name = "uid", location = "query") String uid,
                          @Parameter(name = "timestamp", location = "query") String timestamp,
                          @Parameter(name = "signature", location = "query") String signature);

    /**
     * Like most OPTIONS methods here, this sends no arguments and converts whatever comes back
     * into Empty.
     */
    @Operation(path = "/foundry/login", method = "OPTIONS")
    Empty foundryLoginOptions();

    /**
     * No body model is declared, so this POST carries no body built from arguments; the same holds
     * for every argument-less POST and PUT below.
     */
    @Operation(path = "/foundry/forgot-password", method = "POST")
    Empty foundryForgotPasswordPost();

    @Operation(path = "/foundry/forgot-password", method = "OPTIONS")
    Empty foundryForgotPasswordOptions();

    @Operation(path = "/foundry/signup", method = "POST")
    Empty foundrySignupPost();

    @Operation(path = "/foundry/signup", method = "OPTIONS")
    Empty foundrySignupOptions();

    /**
     * This has the same shape as the login call, with two more query keys, token1 and provider1.
     * The keys on the wire are the literal annotation names, so renaming the Java parameters does
     * not change what the server receives.
     */
    @Operation(path = "/foundry/token", method = "GET")
    Empty foundryTokenGet(@Parameter(name = "token1", location = "query") String token1,
                          @Parameter(name = "uid", location = "query") String uid,
                          @Parameter(name = "timestamp", location = "query") String timestamp,
                          @Parameter(name = "signature", location = "query") String signature,
                          @Parameter(name = "provider1", location = "query") String provider1);

    @Operation(path = "/foundry/token", method = "OPTIONS")
    Empty foundryTokenOptions();

    /**
     * The user_id argument replaces {user_id} in the path template. The reply is read into a
     * Profile rather than Empty, one of the few operations here whose result has its own model
     * type.
     */
    @Operation(path = "/foundry/user/{user_id}", method = "GET")
    Profile foundryUserUserIdGet(@Parameter(name = "user_id", location = "path") String userId);

    /**
     * The response body for this delete is converted into a String instead of a model object.
     */
    @Operation(path = "/foundry/user/{user_id}", method = "DELETE")
    String foundryUserUserIdDelete(@Parameter(name = "user_id", location = "path") String userId);

    @Operation(path = "/foundry/user/{user_id}", method = "OPTIONS")
    Empty foundryUserUserIdOptions();

    @Operation(path = "/foundry/user", method = "PUT")
    Empty foundryUserPut(EditProfile obj);

    @Operation(path = "/foundry/user", method = "POST")
    Empty foundryUserPost();

    @Operation(path = "/foundry/user", method = "OPTIONS")
    Empty foundryUserOptions();

    /**
     * account_id and one_level travel as query text. Any number or flag must be turned into its
     * String form by the caller, and the same pair appears on /foundry/device-types.
     */
    @Operation(path = "/foundry/users", method = "GET")
    Empty foundryUsersGet(@Parameter(name = "account_id", location = "query") String accountId,
                          @Parameter(name = "one_level", location = "query") String oneLevel);

    @Operation(path = "/foundry/users", method = "OPTIONS")
    Empty foundryUsersOptions();

    @Operation(path = "/foundry/user/picture", method = "OPTIONS")
    Empty foundryUserPictureOptions();

    @Operation(path = "/foundry/user/picture", method = "POST")
    Empty foundryUserPicturePost();

    /**
     * Parents and children lookups share the {device_id} template. Their OPTIONS variants also
     * take device_id, so the placeholder is filled for those calls as well.
     */
    @Operation(path = "/foundry/device/{device_id}/parents", method = "GET")
    Empty foundryDeviceDeviceIdParentsGet(@Parameter(name = "device_id", location = "path") String deviceId);

    @Operation(path = "/foundry/device/{device_id}/parents", method = "OPTIONS")
    Empty foundryDeviceDeviceIdParentsOptions(@Parameter(name = "device_id", location = "path") String deviceId);

    @Operation(path = "/foundry/device/{device_id}/children", method = "GET")
    Empty foundryDeviceDeviceIdChildrenGet(@Parameter(name = "device_id", location = "path") String deviceId);

    @Operation(path = "/foundry/device/{device_id}/children", method = "OPTIONS")
    Empty foundryDeviceDeviceIdChildrenOptions(@Parameter(name = "device_id", location = "path") String deviceId);

    /**
     * There are seven String query values, and their Java order (metric, statistics, endDate,
     * dimensionValue, startDate, period, dimensionName) puts endDate third and startDate fifth. A
     * caller writing foundryMetricsGet(m, s, start, ...) would therefore send the start value as
     * endDate. Date and period formats are not checked here and pass through exactly as given.
     */
    @Operation(path = "/foundry/metrics", method = "GET")
    Empty foundryMetricsGet(@Parameter(name = "metric", location = "query") String metric,
                            @Parameter(name = "statistics", location = "query") String statistics,
                            @Parameter(name = "endDate", location = "query") String endDate,
                            @Parameter(name = "dimensionValue", location = "query") String dimensionValue,
                            @Parameter(name = "startDate", location = "query") String startDate,
                            @Parameter(name = "period", location = "query") String period,
                            @Parameter(name = "dimensionName", location = "query") String dimensionName);

    @Operation(path = "/foundry/metrics", method = "OPTIONS")
    Empty foundryMetricsOptions();

    /**
     * The junction path supports POST, OPTIONS and DELETE; only the DELETE takes arguments.
     */
    @Operation(path = "/foundry/device/junction", method = "POST")
    Empty foundryDeviceJunctionPost();

    @Operation(path = "/foundry/device/junction", method = "OPTIONS")
    Empty foundryDeviceJunctionOptions();

    /**
     * One junction is addressed by two query values, device_id and parent_id, rather than a path
     * placeholder. Both are Strings, so swapping them still compiles and sends the ids under each
     * other's keys.
     */
    @Operation(path = "/foundry/device/junction", method = "DELETE")
    Empty foundryDeviceJunctionDelete(@Parameter(name = "device_id", location = "query") String deviceId,
                                      @Parameter(name = "parent_id", location = "query") String parentId);

    @Operation(path = "/foundry/device/device-data", method = "POST")
    Empty foundryDeviceDeviceDataPost();

    @Operation(path = "/foundry/device/device-data", method = "OPTIONS")
    Empty foundryDeviceDeviceDataOptions();

    /**
     * RegisterDevice is unannotated and so becomes the POST body. The PUT below sends an
     * EditDevice the same way.
     */
    @Operation(path = "/foundry/device", method = "POST")
    Empty foundryDevicePost(RegisterDevice registerDevice);

    @Operation(path = "/foundry/device", method = "OPTIONS")
    Empty foundryDeviceOptions();

    @Operation(path = "/foundry/device", method = "PUT")
    Empty foundryDevicePut(EditDevice editDevice);

    /**
     * History queries take start, limit, device_id and end in that order, all as Strings. For
     * example, a limit of 50 is passed as "50". Because start comes first and end comes last,
     * mixing them up swaps the bounds sent to the server.
     */
    @Operation(path = "/foundry/device/history", method = "GET")
    Empty foundryDeviceHistoryGet(@Parameter(name = "start", location = "query") String start,
                                  @Parameter(name = "limit", location = "query") String limit,
                                  @Parameter(name = "device_id", location = "query") String deviceId,
                                  @Parameter(name = "end", location = "query") String end);

    @Operation(path = "/foundry/device/history", method = "OPTIONS")
    Empty foundryDeviceHistoryOptions();

    /**
     * Here type_id is a query key; on /foundry/device-type/{type_id} below, the same name fills a
     * path segment instead.
     */
    @Operation(path = "/foundry/devices/by-type", method = "GET")
    Empty foundryDevicesByTypeGet(@Parameter(name = "type_id", location = "query") String typeId);

    @Operation(path = "/foundry/devices/by-type", method = "OPTIONS")
    Empty foundryDevicesByTypeOptions();

    /**
     * The type_id argument is substituted into {type_id}. The DELETE and OPTIONS variants below
     * fill the same placeholder the same way.
     */
    @Operation(path = "/foundry/device-type/{type_id}", method = "GET")
    Empty foundryDeviceTypeTypeIdGet(@Parameter(name = "type_id", location = "path") String typeId);

    @Operation(path = "/foundry/device-type/{type_id}", method = "DELETE")
    Empty foundryDeviceTypeTypeIdDelete(@Parameter(name = "type_id", location = "path") String typeId);

    @Operation(path = "/foundry/device-type/{type_id}", method = "OPTIONS")
    Empty foundryDeviceTypeTypeIdOptions(@Parameter(name = "type_id", location = "path") String typeId);

    @Operation(path = "/foundry/device-type", method = "PUT")
    Empty foundryDeviceTypePut();

    @Operation(path = "/foundry/device-type", method = "POST")
    Empty foundryDeviceTypePost();

    @Operation(path = "/foundry/device-type", method = "OPTIONS")
    Empty foundryDeviceTypeOptions();

    /**
     * This uses the same account_id and one_level query pair as /foundry/users.
     */
    @Operation(path = "/foundry/device-types", method = "GET")
    Empty foundryDeviceTypesGet(@Parameter(name = "account_id", location = "query") String accountId,
                                @Parameter(name = "one_level", location = "query") String oneLevel);

    @Operation(path = "/foundry/device-types", method = "OPTIONS")
    Empty foundryDeviceTypesOptions();

    /**
     * This adds a fields query key to the account_id and one_level pair used elsewhere. All three
     * are sent under their annotated names.
     */
    @Operation(path = "/foundry/accounts", method = "GET")
    Empty foundryAccountsGet(@Parameter(name = "account_id", location = "query") String accountId,
                             @Parameter(name = "one_level", location = "query") String oneLevel,
                             @Parameter(name = "fields", location = "query") String fields);

    @Operation(path = "/foundry/accounts", method = "OPTIONS")
    Empty foundryAccountsOptions();

    /**
     * account_id is a path segment here but a query value on /foundry/accounts and
     * /foundry/account/acl, so the same identifier is placed differently depending on the
     * operation.
     */
    @Operation(path = "/foundry/account/{account_id}", method = "GET")
    Empty foundryAccountAccountIdGet(@Parameter(name = "account_id", location = "path") String accountId);

    @Operation(path = "/foundry/account/{account_id}", method = "DELETE")
    Empty foundryAccountAccountIdDelete(@Parameter(name = "account_id", location = "path") String accountId);

    @Operation(path = "/foundry/account/{account_id}", method = "OPTIONS")
    Empty foundryAccountAccountIdOptions();

    @Operation(path = "/foundry/account", method = "PUT")
    Empty foundryAccountPut();

    @Operation(path = "/foundry/account", method = "POST")
    Empty foundryAccountPost();

    @Operation(path = "/foundry/account", method = "OPTIONS")
    Empty foundryAccountOptions();

    @Operation(path = "/foundry/account/picture", method = "OPTIONS")
    Empty foundryAccountPictureOptions();

    @Operation(path = "/foundry/account/picture", method = "POST")
    Empty foundryAccountPicturePost();

    /**
     * Both search terms, name and type, go into the query string as given.
     */
    @Operation(path = "/foundry/account/acl/search", method = "GET")
    Empty foundryAccountAclSearchGet(@Parameter(name = "name", location = "query") String name,
                                     @Parameter(name = "type", location = "query") String type);

    @Operation(path = "/foundry/account/acl/search", method = "OPTIONS")
    Empty foundryAccountAclSearchOptions();

    /**
     * The ACL listing is keyed by account_id in the query, while the single-entry delete below
     * takes acl_id in the path.
     */
    @Operation(path = "/foundry/account/acl", method = "GET")
    Empty foundryAccountAclGet(@Parameter(name = "account_id", location = "query") String accountId);

    @Operation(path = "/foundry/account/acl", method = "OPTIONS")
    Empty foundryAccountAclOptions();

    @Operation(path = "/foundry/account/acl", method = "PUT")
    Empty foundryAccountAclPut();

    @Operation(path = "/foundry/account/acl", method = "POST")
    Empty foundryAccountAclPost();

    @Operation(path = "/foundry/account/acl/{acl_id}", method = "DELETE")
    Empty foundryAccountAclAclIdDelete(@Parameter(name = "acl_id", location = "path") String aclId);

    @Operation(path = "/foundry/account/acl/{acl_id}", method = "OPTIONS")
    Empty foundryAccountAclAclIdOptions();

    /**
     * The scheduled, advanced-search and search-service device paths each offer only POST and
     * OPTIONS, and none declares a body or query argument.
     */
    @Operation(path = "/foundry/devices/scheduled", method = "OPTIONS")
    Empty foundryDevicesScheduledOptions();

    @Operation(path = "/foundry/devices/scheduled", method = "POST")
    Empty foundryDevicesScheduledPost();

    @Operation(path = "/foundry/devices/advanced-search", method = "OPTIONS")
    Empty foundryDevicesAdvancedSearchOptions();

    @Operation(path = "/foundry/devices/advanced-search", method = "POST")
    Empty foundryDevicesAdvancedSearchPost();

    /**
     * This is the only operation whose reply is read as a List, so the response body must be a
     * JSON array, and each element is converted into an Empty.
     */
    @Operation(path = "/foundry/devices", method = "GET")
    List<Empty> foundryDevicesGet(@Parameter(name = "account_id", location = "query") String accountId);

    @Operation(path = "/foundry/devices", method = "OPTIONS")
    Empty foundryDevicesOptions();

    @Operation(path = "/foundry/devices", method = "POST")
    Empty foundryDevicesPost();

    @Operation(path = "/foundry/devices/search-service", method = "OPTIONS")
    Empty foundryDevicesSearchServiceOptions();

    @Operation(path = "/foundry/devices/search-service", method = "POST")
    Empty foundryDevicesSearchServicePost();

    /**
     * Portal pages follow a common resource layout: GET and DELETE on /{page_id}, POST and PUT on
     * the bare path, and a plural path that lists by account_id.
     */
    @Operation(path = "/foundry/portal-page/{page_id}", method = "GET")
    Empty foundryPortalPagePageIdGet(@Parameter(name = "page_id", location = "path") String pageId);

    @Operation(path = "/foundry/portal-page/{page_id}", method = "DELETE")
    Empty foundryPortalPagePageIdDelete(@Parameter(name = "page_id", location = "path") String pageId);

    @Operation(path = "/foundry/portal-page/{page_id}", method = "OPTIONS")
    Empty foundryPortalPagePageIdOptions();

    @Operation(path = "/foundry/portal-page", method = "POST")
    Empty foundryPortalPagePost();

    @Operation(path = "/foundry/portal-page", method = "PUT")
    Empty foundryPortalPagePut();

    @Operation(path = "/foundry/portal-page", method = "OPTIONS")
    Empty foundryPortalPageOptions();

    /**
     * The list call filters by account_id in the query string.
     */
    @Operation(path = "/foundry/portal-pages", method = "GET")
    Empty foundryPortalPagesGet(@Parameter(name = "account_id", location = "query") String accountId);

    @Operation(path = "/foundry/portal-pages", method = "OPTIONS")
    Empty foundryPortalPagesOptions();

    /**
     * The wire name is withGroups while the Java parameter is spelled withgroups. Only the
     * annotation's name reaches the server, so changing the Java spelling is harmless but changing
     * the annotation is not.
     */
    @Operation(path = "/foundry/device/{device_id}", method = "GET")
    Empty foundryDeviceDeviceIdGet(@Parameter(name = "device_id", location = "path") String deviceId,
                                   @Parameter(name = "withGroups", location = "query") String withgroups);

    @Operation(path = "/foundry/device/{device_id}", method = "DELETE")
    Empty foundryDeviceDeviceIdDelete(@Parameter(name = "device_id", location = "path") String deviceId);

    @Operation(path = "/foundry/device/{device_id}", method = "OPTIONS")
    Empty foundryDeviceDeviceIdOptions();

    /**
     * This removes junctions by the device id in the path, unlike the single-junction delete,
     * which names both device_id and parent_id in the query.
     */
    @Operation(path = "/foundry/device/{device_id}/junctions", method = "DELETE")
    Empty foundryDeviceDeviceIdJunctionsDelete(@Parameter(name = "device_id", location = "path") String deviceId);

    @Operation(path = "/foundry/device/{device_id}/junctions", method = "OPTIONS")
    Empty foundryDeviceDeviceIdJunctionsOptions(@Parameter(name = "device_id", location = "path") String deviceId);

    /**
     * Group attributes use the same layout as portal pages: id-based GET and DELETE, then POST and
     * PUT on the bare path, then a plural list by account_id.
     */
    @Operation(path = "/foundry/group-attribute/{group_id}", method = "GET")
    Empty foundryGroupAttributeGroupIdGet(@Parameter(name = "group_id", location = "path") String groupId);

    @Operation(path = "/foundry/group-attribute/{group_id}", method = "DELETE")
    Empty foundryGroupAttributeGroupIdDelete(@Parameter(name = "group_id", location = "path") String groupId);

    @Operation(path = "/foundry/group-attribute/{group_id}", method = "OPTIONS")
    Empty foundryGroupAttributeGroupIdOptions();

    @Operation(path = "/foundry/group-attribute", method = "POST")
    Empty foundryGroupAttributePost();

    @Operation(path = "/foundry/group-attribute", method = "PUT")
    Empty foundryGroupAttributePut();

    @Operation(path = "/foundry/group-attribute", method = "OPTIONS")
    Empty foundryGroupAttributeOptions();

    @Operation(path = "/foundry/group-attributes", method = "GET")
    Empty foundryGroupAttributesGet(@Parameter(name = "account_id", location = "query") String accountId);

    @Operation(path = "/foundry/group-attributes", method = "OPTIONS")
    Empty foundryGroupAttributesOptions();

    /**
     * The account to check is named by account_id in the query, and the reply is converted into
     * Empty like most calls here.
     */
    @Operation(path = "/foundry/account-is-empty", method = "GET")
    Empty foundryAccountIsEmptyGet(@Parameter(name = "account_id", location = "query") String accountId);

    @Operation(path = "/foundry/account-is-empty", method = "OPTIONS")
    Empty foundryAccountIsEmptyOptions();

    /**
     * The userId here is a query value; the id fills the path template.
     */
    @Operation(path = "/foundry/saved-search/{id}", method = "GET")
    Empty foundrySavedSearchIdGet(@Parameter(name = "id", location = "path") String id,
                                  @Parameter(name = "userId", location = "query") String userId);

    /**
     * Delete needs only the path id; unlike the GET above, it sends no userId.
     */
    @Operation(path = "/foundry/saved-search/{id}", method = "DELETE")
    Empty foundrySavedSearchIdDelete(@Parameter(name = "id", location = "path") String id);

    @Operation(path = "/foundry/saved-search/{id}", method = "OPTIONS")
    Empty foundrySavedSearchIdOptions();

    /**
     * The list form puts userId alone in the query, since there is no id to place in the path.
     */
    @Operation(path = "/foundry/saved-search", method = "GET")
    Empty foundrySavedSearchGet(@Parameter(name = "userId", location = "query") String userId);

    @Operation(path = "/foundry/saved-search", method = "PUT")
    Empty foundrySavedSearchPut();

    @Operation(path = "/foundry/saved-search", method = "POST")
    Empty foundrySavedSearchPost();

    @Operation(path = "/foundry/saved-search", method = "OPTIONS")
    Empty foundrySavedSearchOptions();

    /**
     * The MQTT form and publish paths each take a POST with no declared body argument, plus an
     * OPTIONS.
     */
    @Operation(path = "/foundry/form-to-mqtt", method = "POST")
    Empty foundryFormToMqttPost();

    @Operation(path = "/foundry/form-to-mqtt", method = "OPTIONS")
    Empty foundryFormToMqttOptions();

    @Operation(path = "/foundry/publish-mqtt", method = "POST")
    Empty foundryPublishMqttPost();

    @Operation(path = "/foundry/publish-mqtt", method = "OPTIONS")
    Empty foundryPublishMqttOptions();

    /**
     * The certificate path is served for five verbs (POST, PUT, GET, DELETE, OPTIONS), and none of
     * them takes arguments. Every variant therefore sends no path values, query string or body
     * model.
     */
    @Operation(path = "/foundry/iot-certificate", method = "POST")
    Empty foundryIotCertificatePost();

    @Operation(path = "/foundry/iot-certificate", method = "PUT")
    Empty foundryIotCertificatePut();

    @Operation(path = "/foundry/iot-certificate", method = "GET")
    Empty foundryIotCertificateGet();

    @Operation(path = "/foundry/iot-certificate", method = "DELETE")
    Empty foundryIotCertificateDelete();

    @Operation(path = "/foundry/iot-certificate", method = "OPTIONS")
    Empty foundryIotCertificateOptions();

    /**
     * The rules path uses the same five argument-less verbs. Its details and custom-sms sub-paths
     * below offer only three verbs each.
     */
    @Operation(path = "/foundry/iot-rules", method = "PUT")
    Empty foundryIotRulesPut();

    @Operation(path = "/foundry/iot-rules", method = "POST")
    Empty foundryIotRulesPost();

    @Operation(path = "/foundry/iot-rules", method = "GET")
    Empty foundryIotRulesGet();

    @Operation(path = "/foundry/iot-rules", method = "DELETE")
    Empty foundryIotRulesDelete();

    @Operation(path = "/foundry/iot-rules", method = "OPTIONS")
    Empty foundryIotRulesOptions();

    @Operation(path = "/foundry/iot-rules/details", method = "PUT")
    Empty foundryIotRulesDetailsPut();

    @Operation(path = "/foundry/iot-rules/details", method = "GET")
    Empty foundryIotRulesDetailsGet();

    @Operation(path = "/foundry/iot-rules/details", method = "OPTIONS")
    Empty foundryIotRulesDetailsOptions();

    @Operation(path = "/foundry/iot-rules/custom-sms", method = "PUT")
    Empty foundryIotRulesCustomSmsPut();

    @Operation(path = "/foundry/iot-rules/custom-sms", method = "POST")
    Empty foundryIotRulesCustomSmsPost();

    @Operation(path = "/foundry/iot-rules/custom-sms", method = "OPTIONS")
    Empty foundryIotRulesCustomSmsOptions();

    /**
     * device-attributes offers only PUT and OPTIONS, and the PUT declares no body argument.
     */
    @Operation(path = "/foundry/device-attributes", method = "PUT")
    Empty foundryDeviceAttributesPut();

    @Operation(path = "/foundry/device-attributes", method = "OPTIONS")
    Empty foundryDeviceAttributesOptions();

    @Operation(path = "/foundry/reference", method = "POST")
    Empty foundryReferencePost();

    /**
     * The delete names both ends of the reference, refTo and refFrom, as query values. Both are
     * Strings, so passing them in the wrong order still compiles.
     */
    @Operation(path = "/foundry/reference", method = "DELETE")
    Empty foundryReferenceDelete(@Parameter(name = "refTo", location = "query") String refTo,
                                 @Parameter(name = "refFrom", location = "query") String refFrom);

    @Operation(path = "/foundry/reference", method = "OPTIONS")
    Empty foundryReferenceOptions();

    @Operation(path = "/foundry/reference/{device_id}", method = "OPTIONS")
    Empty foundryReferenceDeviceIdOptions();

    /**
     * device_id fills the path and with_types goes into the query. The with_types key uses an
     * underscore, unlike the withGroups key on the device GET.
     */
    @Operation(path = "/foundry/reference/{device_id}/to", method = "GET")
    Empty foundryReferenceDeviceIdToGet(@Parameter(name = "device_id", location = "path") String deviceId,
                                        @Parameter(name = "with_types", location = "query") String withTypes);

    @Operation(path = "/foundry/reference/{device_id}/to", method = "OPTIONS")
    Empty foundryReferenceDeviceIdToOptions();

    @Operation(path = "/foundry/ar-scene", method = "PUT")
    Empty foundryArScenePut();

    @Operation(path = "/foundry/ar-scene", method = "POST")
    Empty foundryArScenePost();

    @Operation(path = "/foundry/ar-scene", method = "OPTIONS")
    Empty foundryArSceneOptions();

    @Operation(path = "/foundry/ar-scene/{sceneId}", method = "GET")
    Empty foundryArSceneSceneIdGet(@Parameter(name = "sceneId", location = "path") String sceneId);

    @Operation(path = "/foundry/ar-scene/{sceneId}", method = "DELETE")
    Empty foundryArSceneSceneIdDelete(@Parameter(name = "sceneId", location = "path") String sceneId);

    @Operation(path = "/foundry/ar-scene/{sceneId}", method = "OPTIONS")
    Empty foundryArSceneSceneIdOptions();

    /**
     * Scenes are listed by account_id in the query, the same pattern as portal pages and group
     * attributes.
     */
    @Operation(path = "/foundry/ar-scenes", method = "GET")
    Empty foundryArScenesGet(@Parameter(name = "account_id", location = "query") String accountId);

    @Operation(path = "/foundry/ar-scenes", method = "OPTIONS")
    Empty foundryArScenesOptions();

    /**
     * The action and s3 paths each take an argument-less POST and an OPTIONS, with replies
     * converted into Empty.
     */
    @Operation(path = "/foundry/action", method = "POST")
    Empty foundryActionPost();

    @Operation(path = "/foundry/action", method = "OPTIONS")
    Empty foundryActionOptions();

    @Operation(path = "/foundry/s3", method = "POST")
    Empty foundryS3Post();

    @Operation(path = "/foundry/s3", method = "OPTIONS")
    Empty foundryS3Options();

    /**
     * Invite and accept-invite are separate paths, each offering only OPTIONS and POST with no
     * arguments.
     */
    @Operation(path = "/foundry/user/invite", method = "OPTIONS")
    Empty foundryUserInviteOptions();

    @Operation(path = "/foundry/user/invite", method = "POST")
    Empty foundryUserInvitePost();

    @Operation(path = "/foundry/user/accept-invite", method = "OPTIONS")
    Empty foundryUserAcceptInviteOptions();

    @Operation(path = "/foundry/user/accept-invite", method = "POST")
    Empty foundryUserAcceptInvitePost();
}
