package app.fido;

import android.content.Context;

import com.normelia.fido2sdk.Authenticator;
import com.normelia.fido2sdk.Fido2Exception;
import com.normelia.fido2sdk.Fido2Response;
import com.normelia.fido2sdk.Fido2Sdk;
import com.normelia.fido2sdk.parameter.DeleteOptions;
import com.normelia.fido2sdk.parameter.PublicKeyCredentialCreationOptions;
import com.normelia.fido2sdk.parameter.PublicKeyCredentialRequestOptions;
import com.normelia.fido2sdk.parameter.QueryCredentialsOptions;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * FIDO2统一接口
 * <p>
 * 提供FIDO2认证操作的核心服务接口，包括认证器管理、凭据操作等功能。
 * </p>
 */
public interface Fido2Service {
    
    /**
     * 检查FIDO2服务是否可用
     * 
     * @param context 应用上下文的弱引用
     * @return true 如果服务可用，false 否则
     */
    boolean isAvailable(WeakReference<Context> context);
    
    /**
     * 枚举可用的FIDO2认证器
     * 
     * @param context 应用上下文的弱引用
     * @param options 发出枚举请求的选项
     * @param mode 模式
     * @return 可用认证器列表
     * @throws Fido2Exception 枚举失败时抛出
     */
    List<Authenticator> enumerateAuthenticators(WeakReference<Context> context, 
                                               PublicKeyCredentialCreationOptions options, 
                                               Fido2Sdk.Mode mode) throws Fido2Exception;
    
    /**
     * 创建FIDO凭据
     * 
     * @param context 应用上下文的弱引用
     * @param options 创建凭据的选项
     * @param mode 模式
     * @return 凭据创建结果
     * @throws Fido2Exception 创建失败时抛出
     */
    Fido2Response makeCredential(WeakReference<Context> context, 
                                   PublicKeyCredentialCreationOptions options, 
                                   Fido2Sdk.Mode mode) throws Fido2Exception;
    
    /**
     * 获取FIDO凭据
     * 
     * @param context 应用上下文的弱引用
     * @param options 获取凭据的选项
     * @param mode 模式
     * @return 包含认证结果的数据
     * @throws Fido2Exception 认证失败时抛出
     */
    Fido2Response getCredential(WeakReference<Context> context, 
                                  PublicKeyCredentialRequestOptions options, 
                                  Fido2Sdk.Mode mode) throws Fido2Exception;
    
    /**
     * 查询凭据
     *
     * @param context 应用上下文的弱引用
     * @param options 查询选项
     * @param mode 模式
     * @return 查询结果
     * @throws Fido2Exception 查询失败时抛出
     */
    Fido2Response queryCredentials(WeakReference<Context> context,
                                     QueryCredentialsOptions options,
                                     Fido2Sdk.Mode mode) throws Fido2Exception;

    /**
     * 删除FIDO凭据
     *
     * @param context 应用上下文的弱引用
     * @param options 删除选项
     * @param mode 模式
     * @return 删除结果
     * @throws Fido2Exception 删除失败时抛出
     */
    Fido2Response deleteCredential(WeakReference<Context> context, 
                                    DeleteOptions options, 
                                    Fido2Sdk.Mode mode) throws Fido2Exception;
}
