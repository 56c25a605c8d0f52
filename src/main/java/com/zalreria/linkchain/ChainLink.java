/*
 * Builds a chain of ChainEnd nodes from headA to headB, growing it at the tail when mode is 1 and
 * at the head otherwise; the first end's direction sets the mode. link joins two chains of
 * opposite mode and sets both modes to 0. It then closes the chain if they were partners, or else
 * splices the result into a partner chain.
 */
package com.zalreria.linkchain;

final class ChainLink {
    ChainEnd headA;
    ChainEnd headB;
    int mode;
    ChainLink partner;

    public ChainLink(ChainEnd endA, ChainLink link) {
        this.headA = endA;
        this.headB = endA;
        this.partner = link;
        this.mode = endA.getDirection();
    }

    public double value() {
        // Reads X from the end where addEnd attaches: the tail in mode 1, otherwise the head.
        return (this.mode == 1 ? this.headB : this.headA).getX();
    }

    public void setPartner(ChainLink link) {
        this.partner = link;
    }

    public void addEnd(ChainEnd end) {
        if (this.mode == 1) {
            this.headB.setNext(end);
            this.headB = end;
        } else {
            end.setNext(this.headA);
            this.headA = end;
        }
    }

    // Joins two chains of opposite type; returns the closed chain's head when they were partners
    public ChainEnd link(ChainLink link) {
        if (this.mode == 0 || link.mode == 0) {
            throw new InternalError("ChainEnd linked more than once!");
        } else if (this.mode == link.mode) {
            throw new InternalError("Linking chains of the same type!");
        } else {
            ChainLink link1;
            ChainLink link2;
            // link1 is always the mode-1 chain, so link2's head is attached after link1's tail.
            if (this.mode == 1) {
                link1 = this;
                link2 = link;
            } else {
                link1 = link;
                link2 = this;
            }
            // Marks both chains as used; a second link on either one throws.
            link1.mode = 0;
            link2.mode = 0;
            link1.headB.setNext(link2.headA);
            link1.headB = link2.headB;
            if (this.partner == link) {
                return link1.headA;
            }
            ChainLink partner2 = link2.partner;
            ChainLink partner1 = link1.partner;
            partner2.partner = partner1;
            partner1.partner = partner2;
            // If the joined head's Y is lower, the joined chain goes in front of partner2;
            // otherwise it is appended after partner1's tail.
            if (link1.headA.getY() < partner2.headA.getY()) {
                link1.headB.setNext(partner2.headA);
                partner2.headA = link1.headA;
                return null;
            }
            partner1.headB.setNext(link1.headA);
            partner1.headB = link1.headB;
            return null;
        }
    }
}
