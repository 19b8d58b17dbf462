/* Stand-in for the lines answer of the code-execution workspace client. */
package com.ralnoro.svcs.workspace.client.types;

import com.ralnoro.svcs.saslog.client.types.LineTypeEnum;

import java.util.ArrayList;
import java.util.List;

/** Log or listing lines with their carriage controls and line types, in step. */
public class LinesResponseType {
    private final CarriageControls carriageControls = new CarriageControls();
    private final LineTypes lineTypes = new LineTypes();
    private final Lines lines = new Lines();

    public CarriageControls getCarriageControls() {
        return carriageControls;
    }

    public LineTypes getLineTypes() {
        return lineTypes;
    }

    public Lines getLines() {
        return lines;
    }

    public static class CarriageControls {
        private final List<String> carriageControl = new ArrayList<String>();

        public List<String> getCarriageControl() {
            return carriageControl;
        }
    }

    public static class LineTypes {
        private final List<LineTypeEnum> lineType = new ArrayList<LineTypeEnum>();

        public List<LineTypeEnum> getLineType() {
            return lineType;
        }
    }

    public static class Lines {
        private final List<String> logLine = new ArrayList<String>();

        public List<String> getLogLine() {
            return logLine;
        }
    }
}
