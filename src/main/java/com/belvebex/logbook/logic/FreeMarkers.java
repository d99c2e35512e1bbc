/*
 * Renders an inline FreeMarker template string against a map of variables, using one shared
 * configuration.
 */
package com.belvebex.logbook.logic;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Map;

/**
 * @description: FreeMarker 模板渲染
 */

public final class FreeMarkers {

    private static final Configuration CONFIGURATION = new Configuration(Configuration.VERSION_2_3_31);

    private FreeMarkers() {
    }

    /**
     * 渲染模板文本
     *
     * @param template 模板文本
     * @param model    模板变量
     * @return 渲染结果
     */
    public static String renderString(String template, Map<String, ?> model) throws IOException, TemplateException {
        StringWriter writer = new StringWriter();
        // The template is parsed again on every call, and the name is only a label. A missing
        // variable that has no default, unlike ${count!}, raises TemplateException.
        new Template("logbook", template, CONFIGURATION).process(model, writer);
        return writer.toString();
    }
}
