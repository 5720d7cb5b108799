/*
 * Stand-in for xUtils 2, which no package registry serves: only the members this app calls.
 */
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ViewUtils {

	public static void inject(Activity activity) {
		inject(activity, activity.getWindow().getDecorView());
	}

	/** Fills the @ViewInject fields of handler from root and wires its @OnClick methods. */
	public static void inject(final Object handler, View root) {
		for (Class<?> c = handler.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject != null) {
					try {
						// Like xUtils, a view that root lacks leaves the field as it was.
						View view = root.findViewById(inject.value());
						if (view != null) {
							field.setAccessible(true);
							field.set(handler, view);
						}
					} catch (IllegalAccessException e) {
						throw new IllegalStateException(e);
					}
				}
			}
			for (final Method method : c.getDeclaredMethods()) {
				OnClick onClick = method.getAnnotation(OnClick.class);
				if (onClick == null) {
					continue;
				}
				method.setAccessible(true);
				for (int id : onClick.value()) {
					View view = root.findViewById(id);
					if (view != null) {
						view.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									method.invoke(handler, v);
								} catch (Exception e) {
									throw new IllegalStateException(e);
								}
							}
						});
					}
				}
			}
		}
	}
}
