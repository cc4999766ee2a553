/*
 * Holds one app-wide Otto Bus, reached through get(), and two event types, Update and Finish, each
 * carrying only a Class that subscribers can compare against.
 */
package com.example.administrator.zhongyi.util;

import com.squareup.otto.Bus;
import com.squareup.otto.Produce;

public class Events {

	/**
	 * Created once with the class, so every caller of get() posts to and registers on the same
	 * bus.
	 */
	private final static Bus EVENT = new Bus();

	//更新
	public static class Update {
		private Class<?> _class;

		public Update(Class<?> _class) {
			this._class = _class;
		}

		public Class<?> get() {
			return _class;
		}
	}

	//关闭
	public static class Finish {
		private Class<?> _class;

		public Finish(Class<?> _class) {
			this._class = _class;
		}

		public Class<?> get() {
			return _class;
		}
	}

	@Produce
	public static Finish newFinish(Class<?> _class) {
		return new Finish(_class);
	}

	@Produce
	public static Update newUpdate(Class<?> _class) {
		return new Update(_class);
	}

	public static Bus get() {
		return EVENT;
	}

	private Events() {

	}
}
