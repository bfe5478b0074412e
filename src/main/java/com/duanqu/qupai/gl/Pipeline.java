/*
 * Holds the program that DrawingPasses draw with; Builder.get makes a new Pipeline from the last
 * program set, null if none was set.
 */
package com.duanqu.qupai.gl;

/**
 * Fixed state of a draw: the program.
 */
public class Pipeline {

    public static class Builder {
        private Program _Program;

        public Builder setProgram(Program program) {
            _Program = program;
            return this;
        }

        public Pipeline get() {
            return new Pipeline(_Program);
        }
    }

    public final Program program;

    private Pipeline(Program program) {
        this.program = program;
    }
}
