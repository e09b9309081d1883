package usda.weru.mcrew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;

/**
 * Actions read from XML and from management-file lines, and their definitions.
 */
public class ActionTest {

    static Document parse(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void readsAnActionFromXmlAndWritesItBack() throws Exception {
        Document doc = parse("<actionvalue><identity><code>P</code><id>21</id></identity>"
                + "<param><paramname>tdepth</paramname><value>0.1</value></param></actionvalue>");
        Action action = new Action();
        action.initialize(doc.getDocumentElement());
        assertEquals(new Identity(21, "P"), action.getIdentity());
        assertEquals("0.1", action.getValue("tdepth"));
        assertEquals("Tillage", action.getActionName());

        Document out = XMLDoc.createDocument("x");
        Action back = new Action();
        back.initialize(action.getNode(out));
        assertEquals(action, back);
    }

    @Test
    public void readsManagementLinesInTheConfiguredFormats() {
        Action crop = new Action("03", "G");
        crop.initialize("Wheat winter", 0);
        crop.initialize("1 0.4 0", 1);
        crop.initialize("ignored", 5);
        assertEquals(Arrays.asList("cropname", "idc", "tgtyield", "cbaflag"), crop.getParameterNames());
        assertEquals("Wheat winter", crop.getValue("cropname"));
        assertEquals("0.4", crop.getValue("tgtyield"));
        assertTrue(crop.isCrop());
        assertEquals("G 03", crop.getIdentity().toString());
    }

    @Test
    public void definitionTakesPromptsFromParamlang() throws Exception {
        Document doc = parse("<actiondefn><identity><code>P</code><id>7</id></identity>"
                + "<actionname>Test</actionname>"
                + "<paramdefn unit=\"x\"><paramname>a</paramname><type>float</type><unit>m</unit></paramdefn>"
                + "<groupid><identity><code>G</code><id>3</id></identity></groupid>"
                + "<paramlang><paramname>a</paramname><prompt>Depth</prompt></paramlang>"
                + "<paramlang><paramname>unknown</paramname><prompt>Other</prompt></paramlang></actiondefn>");
        ActionMeta meta = new ActionMeta();
        meta.initialize(doc.getDocumentElement());
        assertEquals("a", meta.getParamPrompt("a"));
        meta.update(doc.getDocumentElement());
        assertEquals("Test", meta.getActionName());
        assertEquals(new Identity(7, "P"), meta.getIdentity());
        assertEquals("Depth", meta.getParamPrompt("a"));
        assertEquals("m", meta.getParamUnit("a", 0));
        assertEquals("float", meta.getParamType("a"));
        assertEquals("x", meta.getParamAttribute("a", "unit"));
        assertEquals(Arrays.asList(new Identity(3, "G")), meta.getGroupId());
    }

    @Test
    public void consistencyReportsTheParametersOutOfPlace() {
        Action crop = new Action(new Identity(3, "G"), new Parameter("cropname", "Corn"));
        crop.addParameter(new Parameter("tgtyield", "1"));
        crop.addParameter(new Parameter("cbaflag", "0"));
        List<String> invalid = crop.checkParameterConsistency();
        assertEquals(Arrays.asList("idc", "tgtyield"), invalid);

        Action complete = new Action(new Identity(1, "O"), new Parameter("ospeed", "2"));
        assertNull(complete.checkParameterConsistency());
    }
}
