/*
 * Tests PMMLParse, which reads a PMML document from an InputStreamAdapter and reports the model's
 * name, function, algorithm, type and version. It also renders inputs, targets and outputs as
 * tables of VARIABLE elements, read back here through Readers. Documents come either from the
 * regression.pmml classpath resource or from inline strings turned into streams by pmml. Malformed
 * XML is refused at construction. checkInputPMMLFile returns a negative code for a document that
 * parses but breaks a rule. An OutputField missing attributes is refused only when outputs are
 * built.
 */
package com.ralnoro.analytics.modelmanager.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.io.InputStreamAdapter;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class PMMLParseTest {

    /**
     * Encodes the text as UTF-8 bytes inside the adapter type that PMMLParse and
     * checkInputPMMLFile take.
     */
    static InputStreamAdapter pmml(String text) throws Exception {
        return new InputStreamAdapter(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Reads one char at a time until read gives -1, so the whole table text is collected however
     * the reader buffers.
     */
    static String read(Reader reader) throws Exception {
        StringBuilder buf = new StringBuilder();
        for (int c; (c = reader.read()) >= 0;) {
            buf.append((char) c);
        }
        return buf.toString();
    }

    @Test
    void readsModelAndVariables() throws Exception {
        PMMLParse parse = new PMMLParse(new InputStreamAdapter(getClass().getResourceAsStream("/regression.pmml")));

        assertEquals("CreditRisk", parse.getModelName());
        assertEquals("classification", parse.getFunctionName());
        assertEquals("logisticRegression", parse.getAlgorithmName());
        assertEquals("RegressionModel", parse.getModelType());
        assertEquals("4.1", parse.getPMMLVersion());

        // AGE and REGION are inputs, but BAD is not because it comes out as the target. Whitespace
        // is stripped before the REGION check so the layout of the generated XML does not matter;
        // REGION must render as type C with length 99.
        String inputs = read(parse.createInputFromPMML());
        assertTrue(inputs.contains("<NAME>AGE</NAME>") && inputs.contains("<NAME>REGION</NAME>"), inputs);
        assertTrue(!inputs.contains("<NAME>BAD</NAME>"), inputs);
        assertTrue(inputs.replaceAll("\\s", "").contains("<NAME>REGION</NAME><TYPE>C</TYPE><LENGTH>99</LENGTH>"), inputs);

        String targets = read(parse.createTargetFromPMML());
        assertTrue(targets.contains("<NAME>BAD</NAME>") && targets.contains("<ROLE>TARGET</ROLE>"), targets);

        // P_BAD1 must render as numeric and I_BAD as character.
        String outputs = read(parse.createOutputFromPMML()).replaceAll("\\s", "");
        assertTrue(outputs.contains("<NAME>P_BAD1</NAME><TYPE>N</TYPE>"), outputs);
        assertTrue(outputs.contains("<NAME>I_BAD</NAME><TYPE>C</TYPE>"), outputs);
    }

    @Test
    void readsOlderPmmlWithItsDoctypeAndPredictedTarget() throws Exception {
        // The DTD named by the DOCTYPE is not here to load; PMML 3 marks the target usageType="predicted".
        PMMLParse parse = new PMMLParse(pmml("<?xml version=\"1.0\"?><!DOCTYPE PMML SYSTEM \"pmml-3-2.dtd\">"
                + "<PMML version=\"3.2\" xmlns=\"http://www.dmg.org/PMML-3_2\"><DataDictionary>"
                + "<DataField name=\"AGE\" optype=\"continuous\" dataType=\"double\"/>"
                + "<DataField name=\"BAD\" optype=\"categorical\" dataType=\"string\"/></DataDictionary>"
                + "<RegressionModel functionName=\"classification\"><MiningSchema><MiningField name=\"AGE\"/>"
                + "<MiningField name=\"BAD\" usageType=\"predicted\"/></MiningSchema></RegressionModel></PMML>"));
        // The target is found through usageType predicted, and its categorical string field
        // renders as type C.
        String targets = read(parse.createTargetFromPMML()).replaceAll("\\s", "");
        assertTrue(targets.contains("<NAME>BAD</NAME><TYPE>C</TYPE>") && targets.contains("<ROLE>TARGET</ROLE>"), targets);
    }

    @Test
    void refusesFilesThatAreNotUsablePmml() throws Exception {
        // An unclosed tag fails at construction with MRBadPMMLException.
        assertThrows(MRBadPMMLException.class, () -> new PMMLParse(pmml("<PMML version=\"4.1\"")));
        PMMLParse parse = new PMMLParse(new InputStreamAdapter(getClass().getResourceAsStream("/regression.pmml")));
        // Each document breaks one rule and gets its own code. A root not named PMML gives -2,
        // version 2.1 gives -3, no version gives -4, no namespace gives -5, and a valid header
        // whose only model element M is empty gives -6.
        assertEquals(-2, parse.checkInputPMMLFile(pmml("<Model version=\"4.1\" xmlns=\"urn:x\"/>")));
        assertEquals(-3, parse.checkInputPMMLFile(pmml("<PMML version=\"2.1\" xmlns=\"urn:x\"/>")));
        assertEquals(-4, parse.checkInputPMMLFile(pmml("<PMML xmlns=\"urn:x\"/>")));
        assertEquals(-5, parse.checkInputPMMLFile(pmml("<PMML version=\"4.1\"/>")));
        assertEquals(-6, parse.checkInputPMMLFile(pmml("<PMML version=\"4.1\" xmlns=\"urn:x\"><M/></PMML>")));
    }

    @Test
    void outputWithoutTypeOrFeatureIsRefused() throws Exception {
        PMMLParse parse = new PMMLParse(pmml("<PMML version=\"4.1\" xmlns=\"urn:x\"><M functionName=\"regression\">"
                + "<Output><OutputField name=\"X\"/></Output></M></PMML>"));
        // An OutputField with only a name makes createOutputFromPMML throw. For this document,
        // which has no DataDictionary or MiningSchema, createInputFromPMML gives null.
        assertThrows(MRBadPMMLException.class, parse::createOutputFromPMML);
        assertNull(parse.createInputFromPMML());
    }
}
