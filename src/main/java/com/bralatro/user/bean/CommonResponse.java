package com.bralatro.user.bean;

/**
 * An answer without a result.
 */
public class CommonResponse extends BaseResponse {
}
