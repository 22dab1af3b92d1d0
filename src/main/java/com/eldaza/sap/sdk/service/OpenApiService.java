package com.eldaza.sap.sdk.service;

import com.eldaza.sap.sdk.exception.SdkException;
import com.eldaza.sap.sdk.inf.ApiHeader;
import com.eldaza.sap.sdk.inf.ApiRspData;
import com.eldaza.sap.sdk.inf.DownloadFileIn;
import com.eldaza.sap.sdk.inf.DownloadFileOut;
import com.eldaza.sap.sdk.inf.GetTokenIn;
import com.eldaza.sap.sdk.inf.GetTokenOut;
import com.eldaza.sap.sdk.inf.MakeH5GetOut;
import com.eldaza.sap.sdk.inf.UploadFileIn;
import com.eldaza.sap.sdk.inf.UploadFileOut;

import java.util.Map;

/**
 * open sdk 服务接口
 */
public interface OpenApiService {

    /**
     * 平台获取token方式
     * @param params 参数集
     * @return GetTokenOut 出参
     * @throws SdkException 业务异常
     */
    GetTokenOut getToken(GetTokenIn params) throws SdkException;

    /**
     * 获取缓存的token
     * @return cToken
     */
    String getCacheToken() throws SdkException;

    /**
     *
     * @param params 请求参数header 部分
     * @param mapBody 请求参数body 部分
     * @return 返回明文的数据实体对象
     * @throws SdkException 业务异常
     */
    ApiRspData invoke(ApiHeader params, Map<String, Object> mapBody) throws SdkException;

    /**
     * 上传文件
     * @param params 上传文件入参
     * @return 上传文件响应出参
     * @throws SdkException 业务异常
     */
    UploadFileOut uploadFile(UploadFileIn params) throws SdkException;

    /**
     * 企业验证上传文件
     * @param params 企业上传验证文件入参
     * @return 上传文件响应出参
     * @throws SdkException 业务异常
     */
    UploadFileOut uploadCheckFile(UploadFileIn params) throws SdkException;

    /**
     * 下载文件
     * @param params 下载文件入参
     * @return 下载文件响应出参
     * @throws SdkException 业务异常
     */
    DownloadFileOut downloadFile(DownloadFileIn params) throws SdkException;

    /**
     * 构建前端跳转URL
     * @param h5group 报文分组
     * @param traceno 用于交易唯一性标识
     * @param mapMsg 参数集合
     * @return 响应URL地址
     * @throws SdkException
     */
    MakeH5GetOut makeGetH5Url(String h5group, String traceno, Map<String,String> mapMsg) throws SdkException;

    /**
     * 验签
     * @param signData 需要验签的数据
     * @param signResource 数据的原始内容
     * @param cfcaSign 证书
     * @throws SdkException 业务异常
     */
    void checkSign(String signData, String signResource, String cfcaSign) throws SdkException;
}
