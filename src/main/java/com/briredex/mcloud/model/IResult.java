package com.briredex.mcloud.model;

import com.briredex.mcloud.types.common.Result;

/**
 * Interface of object that can access request status
 *
 */
public interface IResult {

	/**
	 * @return Operation execution status
	 */
	Result getResult();

	/**
	 * Set operation execution status
	 * @param r Operation execution status
	 * @return self
	 */
	IResult setResult(Result r);
}
