package com.hy.mid;

/**
 * One result of the mid SDK. opt: 0 request done, 1 SDK inited, 3 login done (data: the login data,
 * then the token), 4 login failed (data: the message), 6 logout, 9 paid, 10 pay cancelled or failed,
 * 12 exit confirmed.
 */
public class MidResult {
	public int opt;
	public String data;

	public MidResult(int opt) {
		this(opt, null);
	}

	public MidResult(int opt, String data) {
		this.opt = opt;
		this.data = data;
	}

	@Override
	public String toString() {
		return "MidResult{opt=" + opt + ", data=" + data + "}";
	}
}
