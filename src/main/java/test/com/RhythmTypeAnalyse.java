/*
 * Reports a rhythm risk value, which is always zero.
 */
package test.com;

public class RhythmTypeAnalyse {

	/**获取节律风险*/
	int getRhythmRisk(){
		return 0;
	}

}
