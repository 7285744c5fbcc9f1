/*
 * Defines the contract each module service fulfils so the kit can find it by module name, hand it
 * options, and invoke it through a string method name and a parameter map. The default init and
 * execute forward to DefaultImpls, whose static methods only write a verbose log and return true
 * and null. Implementations that override init or execute call DefaultImpls themselves first to
 * keep that log line.
 */
package com.taptap.sdk.kit.internal.service;

import android.content.Context;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.taptap.sdk.kit.ITapTapOptionsInternal;
import com.taptap.sdk.kit.TapTapSdkBaseOptions;
import com.taptap.sdk.kit.internal.TapLogger;

import java.util.Map;

import org.json.JSONException;

@Keep
public interface ITapAutoService {

    /**
     * 模块名
     *
     * @return moduleName
     */
    @NonNull
    String getModuleName();

    /**
     * 从字符串解析自身配置项
     *
     * @param optionString 配置项Json
     * @return 配置项
     */
    @Nullable
    ITapTapOptionsInternal parseOptionFromString(@NonNull String optionString);

    /**
     * 初始化服务
     *
     * @param context
     * @param baseOptions 基础配置项
     * @param option      自身配置项
     */
    default boolean init(@NonNull Context context, @NonNull TapTapSdkBaseOptions baseOptions, @Nullable ITapTapOptionsInternal option) throws JSONException {
        return DefaultImpls.init(this, context, baseOptions, option);
    }

    /**
     * 执行方法，传递参数
     *
     * @param context    使用上下文
     * @param methodName 方法名
     * @param parameters 参数
     * @return 方法执行结果
     */
    default Object execute(@NonNull Context context, @NonNull String methodName, @NonNull Map<String, ? extends Object> parameters) {
        return DefaultImpls.execute(this, context, methodName, parameters);
    }

    // Shared default behaviour for implementations: only logs the call.
    final class DefaultImpls {
        /**
         * The client token is replaced by asterisks in the log, while client id, region, language
         * and options are printed as they are.
         */
        public static boolean init(ITapAutoService service, @NonNull Context context, @NonNull TapTapSdkBaseOptions baseOptions, @Nullable ITapTapOptionsInternal option) {
            TapLogger.logv("TapTapService-" + service.getModuleName(), "Service start init : clientId = " + baseOptions.getClientId() +
                    ", clientToken = ******" +
                    " , regionType = " + baseOptions.getRegionType() +
                    " , preferredLanguage = " + baseOptions.getPreferredLanguage() +
                    " , options = " + option);

            // Returning true means the service counts as initialized even though nothing beyond
            // logging was done.
            return true;
        }

        public static Object execute(ITapAutoService service, @NonNull Context context, @NonNull String methodName, @NonNull Map<String, ? extends Object> parameters) {
            TapLogger.logv("TapTapService-" + service.getModuleName(), "execute methodName = " + methodName + ", parameters = " + parameters);
            // null is also the result callers get for a method the service does not handle.
            return null;
        }
    }
}
