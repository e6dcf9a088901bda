/*
 * Renderer contract that emits shared page resources and writes one report's HTML.
 */
package oracle.dbtools.raptor.controls.display.html;

public interface IHtmlGenerator {
    public void generateStaticResources(ResourceGenerationContext ctx);
    public void generateHtml(HtmlGenerationContext ctx);

}
